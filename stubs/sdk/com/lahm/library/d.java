// Stand-in for EasyProtector (com.lahm.library) EmulatorCheckCallback, obfuscated as d:
// a(String) = findEmulator(String emulatorInfo).
package com.lahm.library;

public interface d {
    void a(String emulatorInfo);
}
