package net.quaritor.mobicontrol.sotircscreenlib;

public final class R {
    private R() {}
}
