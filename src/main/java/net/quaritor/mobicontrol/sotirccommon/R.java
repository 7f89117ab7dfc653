package net.quaritor.mobicontrol.sotirccommon;

public final class R {
    private R() {
    }
}
