package net.quaritor.mobicontrol.androidplusmdmdefs;

public final class R {
    private R() {
    }
}
