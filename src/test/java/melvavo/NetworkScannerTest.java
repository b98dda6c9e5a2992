/*
 * Runs one scan and maps each found device's IP to its title; exact map equality fails the test on
 * a missing device, an extra address or a different title.
 */
package melvavo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import melvavo.utils.DeviceInfo;

/**
 * Runs in the stand-in LAN of stubs/lan
 */
class NetworkScannerTest 
{
    @Test
    void scanFindsTheVeloboxAndTheSmartCubeButNotThePageThatNamesNeither() throws Exception 
    {
        Map<String, String> found = new NetworkScanner().scan().stream()
                .collect(Collectors.toMap(DeviceInfo::getIp, DeviceInfo::getTitle));

        assertEquals(Map.of("10.99.0.11", "Velobox 3000", "10.99.0.12", "SmartCube Home"), found);
    }
}
