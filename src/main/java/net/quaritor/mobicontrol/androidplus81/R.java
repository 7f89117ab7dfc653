package net.quaritor.mobicontrol.androidplus81;

public final class R {
    private R() {
    }
}
