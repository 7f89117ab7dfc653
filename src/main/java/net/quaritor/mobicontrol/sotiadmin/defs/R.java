package net.quaritor.mobicontrol.sotiadmin.defs;

public final class R {
    private R() {
    }
}
