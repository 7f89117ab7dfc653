package net.quaritor.mobicontrol.androidplusmdmservicelib;

public final class R {
    private R() {
    }
}
