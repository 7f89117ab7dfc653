package net.quaritor.mobicontrol.sotirc40;

public final class R {
    private R() {
    }
}
