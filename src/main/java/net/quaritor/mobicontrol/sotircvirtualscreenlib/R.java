package net.quaritor.mobicontrol.sotircvirtualscreenlib;

public final class R {
    private R() {}
}
