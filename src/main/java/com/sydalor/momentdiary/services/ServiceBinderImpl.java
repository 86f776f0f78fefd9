/*
 * Gives UpdateService's bound clients its progress by reading the service's progress field on each
 * getProgress call.
 */
package com.sydalor.momentdiary.services;

/**
 * UpdateService's binder: reports the service's progress.
 */
class ServiceBinderImpl extends ServiceBinder {

    private final UpdateService service;

    ServiceBinderImpl(UpdateService service) {
        this.service = service;
    }

    @Override
    public int getProgress() {
        return service.progress;
    }
}
