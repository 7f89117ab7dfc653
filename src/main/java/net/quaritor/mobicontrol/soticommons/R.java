package net.quaritor.mobicontrol.soticommons;

public final class R {
    private R() {
      }

}
