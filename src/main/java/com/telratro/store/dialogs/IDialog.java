package com.telratro.store.dialogs;

import org.holoeverywhere.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public abstract class IDialog extends DialogFragment {
}
