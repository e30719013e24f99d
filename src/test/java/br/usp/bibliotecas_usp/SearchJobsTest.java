/*
 * Drives MainActivity and the other screens through real HTTPS calls to a local server and checks
 * what the user sees. The helpers type a query or click a row, then drain the app's AsyncTasks and
 * return the result list's adapter. That adapter holds an optional previous-page link, a header
 * row, one row per publication and an optional next-page link. The server starts once for the
 * whole class, while each test first resets the model's filters and builds a fresh MainActivity.
 * Some tests change connectivity, the server's base URL or the camera permission.
 */
package br.usp.bibliotecas_usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.usp.bibliotecas_usp.utils.Utils;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Catalogue search, pages, filters, ISBN, libraries and the AGUIA page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp because the tests change this model's filters and page state.
     */
    private LibrariesDataModel model;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void startMain() {
        model = LibrariesDataModel.getInstance(context);
        // Puts the filters back to the first search option, all four resource types and the first
        // library option, so a filter menu chosen in one test cannot narrow another test's
        // results.
        model.setFilterOption(Arrays.asList(true, false, false, false, false));
        model.setFilterResourceType(Arrays.asList(true, true, true, true));
        model.setLibraryOption(Arrays.asList(true, false));
        model.setISBNSearching(false);
        // setup() runs the activity through create, start and resume, so its fragments exist
        // before any search.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private ListAdapter search(String text) throws Exception {
        EditText box = main.findViewById(R.id.search_text);
        box.setText(text);
        // Firing the keyboard's search action is what starts the request. Tasks.finish then waits
        // for the background fetch and its posting to the list.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Tasks.finish();
        return list().getListAdapter();
    }

    private SearchListFragment list() {
        // Fetched again on every call, because a search or a rotation may replace the fragment.
        return (SearchListFragment) main.getFragmentManager().findFragmentById(R.id.search_list);
    }

    private ListAdapter click(int row) throws Exception {
        ListView listView = list().getListView();
        // A row click runs the fragment's own item handler, which is how the page links are
        // followed.
        shadowOf(listView).performItemClick(row);
        Tasks.finish();
        return list().getListAdapter();
    }

    @Test
    public void searchShowsHeaderAndRowsOrNoHitMessage() throws Exception {
        ListAdapter rows = search("grafos");
        // Item 0 is the header text and the publications start at item 1.
        assertEquals("Mostrando 1 a 1 de 1", rows.getItem(0));
        ListView listView = list().getListView();
        TextView title = rows.getView(1, null, listView).findViewById(R.id.publication_title);
        assertEquals("Introdução à teoria dos grafos", title.getText().toString());
        // A successful search also saves its text in preferences.
        assertEquals("grafos", context.getSharedPreferences("pref_bibliotecas_usp", Context.MODE_PRIVATE)
                .getString("pref_user_search_string", ""));

        // An upper-case query with an accent still finds the lower-case title.
        assertEquals("Engenharia: hidráulica", ((Publication) search("HIDRÁULICA").getItem(1)).getTitle());
        rows = search("xyzzy");
        assertEquals("A Busca no SIBI não encontrou nenhuma publicação com texto de busca \"xyzzy\"", rows.getItem(0));

        SearchListFragment before = list();
        // A query of only spaces starts nothing, so the same fragment stays in place.
        search("   ");
        assertSame(before, list());
    }

    @Test
    public void searchWithoutNetworkToasts() throws Exception {
        // Taking away the active network makes the connectivity check fail before any request is
        // made.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("grafos");
        assertEquals("Sem conexão", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousPages() throws Exception {
        ListAdapter rows = search("engenharia");
        // 23 hits on 20-row pages give the header, 20 publications and the next link at item 21,
        // for 22 items in all.
        assertEquals("Mostrando 1 a 20 de 23", rows.getItem(0));
        assertEquals(22, rows.getCount());
        rows = click(21);
        assertEquals(2, model.getPageNumber());
        // Page 2 starts with the previous link, then the header, then the last 3 publications, for
        // 5 items; clicking item 0 goes back.
        assertEquals("Mostrando 21 a 23 de 23", rows.getItem(1));
        assertEquals(5, rows.getCount());
        rows = click(0);
        assertEquals("Mostrando 1 a 20 de 23", rows.getItem(0));
    }

    @Test
    public void pageLinkWithoutNetworkKeepsThePage() throws Exception {
        search("engenharia");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network the next link neither advances the page number nor leaves the next-page
        // flag set, and the list keeps showing page 1.
        ListAdapter rows = click(21);
        assertEquals(1, model.getPageNumber());
        assertFalse(model.isNextPage());
        assertEquals("Sem conexão", ShadowToast.getTextOfLatestToast());
        assertEquals("Mostrando 1 a 20 de 23", rows.getItem(0));
    }

    @Test
    public void pageRequestThatFailsKeepsThePage() throws Exception {
        search("engenharia");
        String server = DataAccess.baseUSLString;
        try {
            // Port 1 on localhost refuses the connection, so this request fails at the transport
            // level.
            DataAccess.baseUSLString = "https://localhost:1/";
            click(21);
            // The failed next request leaves the page number at 1; with the URL restored, the
            // following click reaches page 2.
            assertEquals(1, model.getPageNumber());
            DataAccess.baseUSLString = server;
            click(21);
            DataAccess.baseUSLString = "https://localhost:1/";
            // A failing previous link also keeps the current page: item 1 is still page 2's
            // header.
            assertEquals("Mostrando 21 a 23 de 23", click(0).getItem(1));
            assertEquals(2, model.getPageNumber());
        } finally {
            // The base URL is a static field, so it must be put back even when an assertion fails
            // or later tests would hit the dead port.
            DataAccess.baseUSLString = server;
        }
    }

    @Test
    public void pageLinkAfterRotationShowsItsDialogOnTheNewScreen() throws Exception {
        search("engenharia");
        // recreate() destroys the activity and builds a new one, so main must be fetched again.
        controller.recreate();
        main = controller.get();
        Tasks.finish();
        click(21);
        // The progress dialog opened by the page link belongs to the recreated activity, not to
        // the destroyed one.
        assertSame(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void resultOpensItsSubjects() throws Exception {
        search("grafos");
        click(1);
        // Clicking a publication starts the detail screen with an intent, which is then built on
        // its own.
        Intent detail = shadowOf(main).getNextStartedActivity();
        SearchListDetailActivity2 activity = Robolectric.buildActivity(SearchListDetailActivity2.class, detail).setup().get();
        // The subjects are joined with a semicolon after each one, the last one included.
        assertEquals("Grafos;Matemática discreta;", ((TextView) activity.findViewById(R.id.article)).getText().toString());
    }

    private ListAdapter scan(String isbn) throws Exception {
        // The camera item only starts CameraActivity when the permission is already granted, so
        // callers grant it first.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped as if the camera screen covered it, which lets
        // restart and resume run its return path later.
        controller.pause().stop();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        Result result = new Result();
        result.setContents(isbn);
        result.setBarcodeFormat(BarcodeFormat.EAN13);
        ((ZBarScannerView) shadowOf(camera).getContentView()).onDecoded(result);
        assertTrue(camera.isFinishing());
        // The search for the scanned code runs only when main comes back to the front.
        controller.restart().resume();
        Tasks.finish();
        return list().getListAdapter();
    }

    @Test
    public void scannedIsbnIsSearchedBackInMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ListAdapter rows = scan("9788521612599");
        assertEquals("Introdução à teoria dos grafos", ((Publication) rows.getItem(1)).getTitle());
        rows = scan("9780000000000");
        // An ISBN with no hit gives an ISBN-specific message instead of the text-search one.
        assertEquals("A Busca no SIBI não encontrou nenhuma publicação com o ISBN / ISSN: \"9780000000000\"", rows.getItem(0));
    }

    @Test
    public void cameraAsksForThePermissionFirst() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Without the camera permission the item asks for it through the system request intent
        // instead of opening the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result goes straight on to the camera.
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersChangeTheResults() throws Exception {
        // The default filters give 9 hits for this query, but none when it is searched by title.
        assertEquals("Mostrando 1 a 9 de 9", search("souza").getItem(0));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.filter_title));
        assertEquals("byTitle", model.filterOptionToString());
        assertTrue(search("souza").getItem(0).toString().startsWith("A Busca no SIBI não encontrou"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.filter_author));
        // Author is chosen again, and the books type is switched off out of the four set in setUp.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.type_books));
        assertEquals("articles,thesis,others", model.filterResourceTypeToString());
        assertEquals("Mostrando 1 a 4 de 4", search("souza").getItem(0));

        // The preferred-library filter has no hits with EESC preferred, while the all-libraries
        // option gives back the 4 hits.
        model.doPreferredLibrary(true, "EESC");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.library_preferred));
        assertTrue(search("souza").getItem(0).toString().startsWith("A Busca no SIBI não encontrou"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.library_all));
        assertEquals("Mostrando 1 a 4 de 4", search("souza").getItem(0));
    }

    @Test
    public void librariesListIsReplacedByTheServersHigherVersion() throws Exception {
        // Opening this screen starts the library download, and the list with the higher version
        // number replaces the one in the model.
        Robolectric.buildActivity(AboutLibrariesActivity.class).setup();
        Tasks.finish();
        assertEquals(2, model.getLibrariesVersion());
        assertEquals(5, model.getLibrariesByCampiList().size());
        // The new list is also written to the saved library file.
        assertTrue(Utils.doRestoreLibraryJsonFIle(context).contains("\"IFSC\""));
    }

    @Test
    public void aguiaPageComesFromTheServer() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Row 1 of the first list opens the web screen.
        shadowOf((ListView) more.findViewById(R.id.listOne)).performItemClick(1);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl();
        assertEquals(DataAccess.baseUSLString + "aguia.html", url);
        // The page is fetched here directly to show that the URL the web view loaded is served
        // with the expected heading.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>Sobre a AGUIA</h1>"));
        }
    }
}
