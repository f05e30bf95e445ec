package com.norlera.viperconnect.viperconnectutils;

/**
 * This is AppHeaderChangeListener, The view which needs to change the header
 * will implement this interface and will have the following method overridden
 * Here it is OnHeaderChange(String headerText, boolean change)
 */

public interface AppHeaderChange
{
    /**
     * Nested, so implementers refer to it as AppHeaderChange.AppHeaderChangeListener.
     */
    public interface AppHeaderChangeListener
    {
        public void OnHeaderChange(String headerText, boolean change);
    }
}
