package net.quaritor.mobicontrol.sotirc41;

public final class R {
    private R() {
    }
}
