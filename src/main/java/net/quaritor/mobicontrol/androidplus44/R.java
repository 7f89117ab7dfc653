package net.quaritor.mobicontrol.androidplus44;

public final class R {
    private R() {
    }
}
