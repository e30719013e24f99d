// The start command (see README): starts the stand-in server, launches MainActivity under
// Robolectric, types a search (-Dsearch=..., default "engenharia") and prints what the screen shows.
package br.usp.bibliotecas_usp;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void run() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.search_text);
        box.setText(System.getProperty("search", "engenharia"));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Tasks.finish();
        System.out.println("==== MainActivity");
        print(main.getWindow().getDecorView(), "");
        System.out.println("====");
    }

    /** Each text on screen; a list's rows one a line. */
    private static void print(View view, String indent) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "| ");
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}
