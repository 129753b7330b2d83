/*
 * Keeps the id of one flash-capable camera, found once at construction, and then toggles that
 * camera's torch. turnOn and turnOff both go through setTorch, which holds the missing-camera and
 * API-level guards. Callers therefore need no checks of their own.
 */
package com.galrinor.game.model;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Switches the camera torch on and off for the flash-on-ring setting. It uses the first camera
 * that has a flash; on a device without one (or below API 23) it does nothing.
 */
public class FlashController {
    private final CameraManager cameraManager;
    private String cameraId;

    public FlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            try {
                // Scans ids in the order the list returns them and stops at the first one whose
                // FLASH_INFO_AVAILABLE is TRUE; a null value counts as no flash.
                for (String id : cameraManager.getCameraIdList()) {
                    Boolean hasFlash = cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(hasFlash)) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                // An access failure can only happen before cameraId is assigned, so cameraId stays
                // null and every later toggle does nothing.
                e.printStackTrace();
            }
        }
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        // setTorchMode exists only from API 23 (M); cameraId is null when no flash camera was
        // found or the manager was missing.
        if (cameraId == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
