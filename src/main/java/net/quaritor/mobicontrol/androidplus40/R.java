package net.quaritor.mobicontrol.androidplus40;

public final class R {
    private R() {
    }
}
