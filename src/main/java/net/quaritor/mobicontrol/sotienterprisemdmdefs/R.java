package net.quaritor.mobicontrol.sotienterprisemdmdefs;

public final class R {
    private R() {
    }
}
