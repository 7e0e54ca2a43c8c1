// Stand-in for Toasty (GrenderG's es.dmoral.toasty, not served in the registry): a plain Toast
// with the text, its background coloured by kind.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR = Color.rgb(211, 47, 47);
    private static final int WARNING = Color.rgb(255, 160, 0);
    private static final int INFO = Color.rgb(63, 81, 181);

    public static Toast error(Context context, int message, int duration) {
        return make(context, context.getText(message), duration, ERROR);
    }

    public static Toast warning(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT, WARNING);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration, WARNING);
    }

    public static Toast info(Context context, int message, int duration) {
        return make(context, context.getText(message), duration, INFO);
    }

    private static Toast make(Context context, CharSequence message, int duration, int colour) {
        Toast toast = Toast.makeText(context, message, duration);
        // Text toasts of newer platforms have no view to colour.
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(colour);
        }
        return toast;
    }
}
