package com.sydalor.momentdiary.services;

import com.sydalor.momentdiary.utils.Log;

/**
 * Runs UpdateService's one-time migration off the main thread.
 */
class UpdateThread extends Thread {

    private final UpdateService service;

    UpdateThread(UpdateService service) {
        super("UpdateThread");
        this.service = service;
    }

    @Override
    public void run() {
        try {
            UpdateService.runUpdate(service);
        } catch (RuntimeException e) {
            // A failed migration is logged; the progress screen stays short of 100.
            Log.e(e);
        }
    }
}
