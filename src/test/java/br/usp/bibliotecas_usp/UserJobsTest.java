/*
 * Runs the signed-in user's jobs end to end against a local HTTPS server, as the user "maria".
 * signIn opens the user screen, follows it to OAuthTokens and posts the provider login form with
 * send. The redirect it gets back is handed to the web view's client, and the user screen is then
 * resumed to load its data. The later tests open loans, holds and history from that screen's list,
 * swipe rows to reach their menu items, and check the session token in the model and in the
 * preferences file. Each step that starts network work is followed by Tasks.finish.
 */
package br.usp.bibliotecas_usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.usp.bibliotecas_usp.utils.Utils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign-in, sign-out, loans, holds and history against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests change this model's user id and valid flag, and read them back.
     */
    private final LibrariesDataModel model = LibrariesDataModel.getInstance(context);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any test builds an activity.
        StubServer.start();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String send(String url, String body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // Redirects are not followed so that a 302 can hand back its Location header, which is the
        // callback URL for signing in.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // For a 302 the result is the redirect target, for any other reply the whole body read as
        // UTF-8.
        if (connection.getResponseCode() == 302) return connection.getHeaderField("Location");
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            return reply.useDelimiter("\\A").next();
        }
    }

    /** From MainActivity's user item through OAuthTokens back to UserActivity, as maria. */
    private ActivityController<UserActivity> signIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        // With no session the user screen starts the sign-in activity at once, which the next line
        // checks.
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class, next(main)).setup();
        Intent login = next(user.get());
        assertEquals(OAuthTokens.class.getName(), login.getComponent().getClassName());
        // The user screen is stopped while OAuthTokens is in front, so that restart and resume
        // later run its return path.
        user.pause().stop();

        OAuthTokens oauth = Robolectric.buildActivity(OAuthTokens.class, login).setup().get();
        // Tasks.finish lets OAuthTokens fetch what it needs before it loads the provider's
        // authorize URL into its web view.
        Tasks.finish();
        WebView web = (WebView) shadowOf(oauth).getContentView();
        URL authorize = new URL(shadowOf(web).getLastLoadedUrl());
        // the browser's part: the user signs in on the provider's page, which redirects to the callback
        String callback = send(authorize.toString().replace("?" + authorize.getQuery(), ""),
                authorize.getQuery() + "&login=maria&password=senha123");
        // Returning true means the app takes over the callback URL instead of the web view loading
        // it, and it then fetches the tokens in the background.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        Tasks.finish();
        assertTrue(oauth.isFinishing());

        user.restart().resume();
        // Tasks.finish lets the resumed user screen load the signed-in user's data before the
        // tests read its views.
        Tasks.finish();
        return user;
    }

    private static View row(ListView list, int position) {
        // A new view is built from the adapter each time, so its text shows the data as it is now.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Swipes the row to the left and gives its menu item of that title, or null. */
    private static View swipe(ListView list, int position, String title) {
        // The list is measured and laid out at 480 by 800 so that its rows exist as children with
        // real positions to touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at x 400 dragged to x 100 and released is a 300-pixel leftward swipe at the
        // row's vertical middle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        // The menu items are looked for from child 1 onward in the view the adapter builds for the
        // row after the swipe.
        ViewGroup swiped = (ViewGroup) row(list, position);
        for (int i = 1; i < swiped.getChildCount(); i++) {
            if (((TextView) swiped.getChildAt(i)).getText().toString().equals(title)) return swiped.getChildAt(i);
        }
        return null;
    }

    private <T extends Activity> T open(UserActivity user, int row, Class<T> type) throws Exception {
        shadowOf((ListView) user.findViewById(R.id.loanList_id)).performItemClick(row);
        Intent intent = next(user);
        // Each screen opened from the user list gets the session token as the "wsuserid" extra.
        assertEquals(model.getUserId(), intent.getStringExtra("wsuserid"));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Tasks.finish();
        return activity;
    }

    private static String today(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Gives the date that many days from now as day/month/year, such as today(14) for a
        // renewed due date.
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    @Test
    public void signInShowsNameMessagePendenciesAndPreferredLibrary() throws Exception {
        // The favourite POLI is saved before signing in, so the user list shows that library's
        // name in row 3.
        Utils.doSaveCodeFavoriteLibrary(context, "POLI");
        UserActivity user = signIn().get();
        assertTrue(model.isValidUserId());
        // The token kept in the model is also saved in the user preferences file.
        assertEquals(model.getUserId(), context.getSharedPreferences("br.usp.bibliotecas_usp.PREFERENCE_USER_FILE",
                Context.MODE_PRIVATE).getString("pref_user_string", ""));
        assertEquals("Usuário Maria", user.getSupportActionBar().getTitle());
        assertEquals("Sua carteirinha da biblioteca vence em 30 dias.", text(user.findViewById(android.R.id.content), R.id.message_content_id));
        ListView list = user.findViewById(R.id.loanList_id);
        // Row 0 is the loans entry, and "(1)" is its subtitle.
        assertEquals("(1)", text(row(list, 0), R.id.sub_title_loan));
        assertEquals("Biblioteca da Escola Politécnica", text(row(list, 3), R.id.title_library));
    }

    @Test
    public void logoutUnsubscribesAndClearsTheCredentials() throws Exception {
        ActivityController<UserActivity> user = signIn();
        String token = model.getUserId();
        // Logout finishes the user screen and empties the model's token only after its background
        // work is drained.
        user.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        Tasks.finish();
        assertTrue(user.get().isFinishing());
        assertEquals("", model.getUserId());
        assertFalse(model.isValidUserId());
        // the unsubscribe ended the session at the server
        assertTrue(send(DataAccess.baseUSLString + "WExecute.php", "listLoans=1&token=" + token).contains("Invalid user."));
    }

    @Test
    public void loansShowOverdueInRedAndRenew() throws Exception {
        LoanActivity loans = open(signIn().get(), 0, LoanActivity.class);
        ListView list = loans.findViewById(R.id.listView);
        // Of the three loans, row 1 is overdue and drawn in red while row 0 is in blue.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Color.RED, ((TextView) row(list, 1).findViewById(R.id.loan_date_id)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) row(list, 0).findViewById(R.id.loan_date_id)).getCurrentTextColor());
        // The overdue row offers no renew item when swiped.
        assertNull(swipe(list, 1, "Renovar"));
        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());

        swipe(list, 0, "Renovar").performClick();
        Tasks.finish();
        assertTrue(ShadowToast.showedToast("Renovação feita com sucesso."));
        // A renewed loan's due date moves to 14 days from today.
        assertEquals("data de vencimento: " + today(14), text(row(list, 0), R.id.loan_date_id));

        swipe(list, 2, "Renovar").performClick();
        Tasks.finish();
        // The third loan's refusal is shown in an alert dialog, not a toast.
        assertEquals("Este empréstimo não pode ser renovado.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loansWithAnInvalidUserClearAndClose() throws Exception {
        // The model claims a valid user while the extra holds a token the server rejects.
        model.setUserId("someone");
        model.setValidUserId(true);
        LoanActivity loans = Robolectric.buildActivity(LoanActivity.class,
                new Intent(context, LoanActivity.class).putExtra("wsuserid", "not-a-session")).setup().get();
        Tasks.finish();
        // The rejected token makes the loans screen close itself and clear both the id and the
        // valid flag.
        assertTrue(loans.isFinishing());
        assertEquals("", model.getUserId());
        assertFalse(model.isValidUserId());
    }

    @Test
    public void holdsWithAnInvalidUserClearTheTokenAndOpenUser() throws Exception {
        context.getSharedPreferences("br.usp.bibliotecas_usp.PREFERENCE_USER_FILE", Context.MODE_PRIVATE).edit()
                .putString("pref_user_string", "not-a-session").commit();
        ReserveActivity holds = Robolectric.buildActivity(ReserveActivity.class,
                new Intent(context, ReserveActivity.class).putExtra("wsuserid", "not-a-session")).setup().get();
        Tasks.finish();
        // The holds screen handles the same case differently: it opens the user screen and writes
        // an empty string, not removing the key, so the default null is never returned.
        assertEquals(UserActivity.class.getName(), next(holds).getComponent().getClassName());
        assertEquals("", context.getSharedPreferences("br.usp.bibliotecas_usp.PREFERENCE_USER_FILE",
                Context.MODE_PRIVATE).getString("pref_user_string", null));
        assertFalse(model.isValidUserId());
    }

    @Test
    public void swipedHoldIsCancelledAndTheListReloads() throws Exception {
        ReserveActivity holds = open(signIn().get(), 1, ReserveActivity.class);
        ListView list = holds.findViewById(R.id.listView);
        // The count is read before cancelling so the reloaded list can be checked to be one
        // shorter.
        int count = list.getAdapter().getCount();
        String title = ((Hold) list.getAdapter().getItem(0)).getTitle();
        swipe(list, 0, "Apagar").performClick();
        Tasks.finish();
        assertTrue(ShadowToast.showedToast("Reserva cancelada."));
        assertEquals(count - 1, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // This check assumes no other hold has the cancelled hold's title.
            assertFalse(title.equals(((Hold) list.getAdapter().getItem(i)).getTitle()));
        }
    }

    @Test
    public void historyDetailSearchesForItsTitle() throws Exception {
        HistoryActivity history = open(signIn().get(), 2, HistoryActivity.class);
        ListView list = history.findViewById(R.id.listView);
        assertEquals("Engenharia: energia", text(row(list, 0), R.id.publication_title));
        shadowOf(list).performItemClick(0);
        // The history row opens its detail screen with the same title.
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, next(history)).setup().get();
        assertEquals("Engenharia: energia", text(detail.findViewById(android.R.id.content), R.id.publication_detail_title_id));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_searchfor));
        // Search-for starts MainActivity with an intent that runs a title search for this
        // publication, and the search runs once its tasks are drained.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(detail)).setup().get();
        Tasks.finish();
        SearchListFragment results = (SearchListFragment) main.getFragmentManager().findFragmentById(R.id.search_list);
        // The search switches the filter to title and finds exactly this one publication.
        assertEquals("byTitle", model.filterOptionToString());
        assertEquals("Mostrando 1 a 1 de 1", results.getListAdapter().getItem(0));
        assertEquals("Engenharia: energia", ((Publication) results.getListAdapter().getItem(1)).getTitle());
    }
}
