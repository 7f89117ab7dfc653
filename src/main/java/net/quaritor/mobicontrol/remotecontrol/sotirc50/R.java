package net.quaritor.mobicontrol.remotecontrol.sotirc50;

public final class R {
    private R() {
    }
}
