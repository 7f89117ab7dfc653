package net.quaritor.mobicontrol.androidplus60;

public final class R {
    private R() {
    }
}
