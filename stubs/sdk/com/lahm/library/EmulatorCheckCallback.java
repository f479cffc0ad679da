// Stand-in for EasyProtector (com.lahm.library) EmulatorCheckCallback: findEmulator(String emulatorInfo).
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
