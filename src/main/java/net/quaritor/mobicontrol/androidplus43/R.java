package net.quaritor.mobicontrol.androidplus43;

public final class R {
    private R() {
    }
}
