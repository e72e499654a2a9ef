package com.obneren.jinjiadoctor.ui.main.home;

/**
 * Two-valued status flag, either active or inactive, carrying nothing else.
 */
public enum State {
    ACTIVE,
    INACTIVE,
}
