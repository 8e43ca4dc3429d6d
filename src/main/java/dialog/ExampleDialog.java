/*
 * Gets its example through the fragment's arguments, which the framework keeps across recreation.
 * The caller builds the Bundle with arguments() and sets it on a new ExampleDialog before showing
 * it. onCreateDialog joins source and target with two HTML line breaks and renders the result as
 * styled text with one OK button.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.core.text.HtmlCompat;

import model.Example;

/** Shows one example sentence and its translation in full. */
public class ExampleDialog extends DialogFragment {

    /** The arguments that hand the example to the dialog. */
    public static Bundle arguments(Example example) {
        Bundle args = new Bundle();
        args.putString("source", example.getSource());
        args.putString("target", example.getTarget());
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog shown without arguments makes getArguments() return null, and this line then
        // throws.
        String text = getArguments().getString("source") + "<br><br>" + getArguments().getString("target");
        return new AlertDialog.Builder(getActivity())
                .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
