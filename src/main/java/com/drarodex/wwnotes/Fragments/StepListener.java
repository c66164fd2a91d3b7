/*
 * Declares the callbacks every step screen calls on its host activity: confirm, back and cancel
 * presses that carry an id, button press and release status updates, and a URI interaction.
 */
package com.drarodex.wwnotes.Fragments;

import android.net.Uri;

/**
 * What every step screen asks of its activity. Each screen's own OnFragmentInteractionListener
 * extends this, so that one activity can implement all of them.
 */
public interface StepListener {
    void onConfirmButtonClick(int id);

    void onBackButtonClick(int id);

    void onCancelButtonClick(int id);

    void updateStatusOnButtonPressed();

    void updateStatusOnButtonReleased();

    void onFragmentInteraction(Uri uri);
}
