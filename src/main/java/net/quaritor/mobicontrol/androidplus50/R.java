package net.quaritor.mobicontrol.androidplus50;

public final class R {
    private R() {
    }
}
