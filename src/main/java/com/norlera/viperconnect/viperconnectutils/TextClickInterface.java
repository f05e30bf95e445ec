/*
 * Holds a nested listener interface that reports a clicked item's position as an int.
 */
package com.norlera.viperconnect.viperconnectutils;

public class TextClickInterface {
    public interface TextClickInterfaceClickListener
    {
        void onTextItemClick(int position);
    }
}
