/*
 * Robolectric tests that drive the app's screens without a server, using bundled sample data. They
 * check the intents the screens start, the views they build and what they save. Activities are
 * built through start, which runs the full setup lifecycle, and next pops the next intent each
 * activity started. LibrariesDataModel and DataAccess are shared singletons, so resetModel clears
 * the fields the tests depend on. Several tests start MainActivity first only so that its
 * doRestore fills the model with the library list.
 */
package br.usp.bibliotecas_usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import br.usp.bibliotecas_usp.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.model.LatLng;

/** The jobs that need no server, each from the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * The Robolectric application; the model and DataAccess come from it, and its preferences are
     * the ones the activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private LibrariesDataModel model;

    @Before
    public void resetModel() {
        // The singleton keeps state between tests, so the search text, ISBN flag, favourite code
        // and DataAccess searching flag are cleared before each one.
        model = LibrariesDataModel.getInstance(context);
        model.setSearchString("");
        model.setISBNSearching(false);
        model.setCodeFavoriteLibrary("");
        DataAccess.getInstance(context).setSearching(false);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create and resume and makes the activity visible, so its
        // views and fragments exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent next(Activity activity) {
        // Removes and returns the next intent the activity started, or null if there is none, so
        // successive calls see successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainActivityStartsWithSearchBoxAndResultList() {
        MainActivity main = start(MainActivity.class, null);
        assertNotNull(main.findViewById(R.id.search_text));
        // A freshly built activity has no saved state, so onCreate added the list fragment.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.search_list) instanceof SearchListFragment);
        // the start loaded the bundled library list and the defaults that UserActivity reads
        assertEquals(4, model.getLibrariesByCampiList().size());
        // No version was saved, so the default string from Utils is restored.
        assertEquals("0", model.getVersionNotification());
    }

    /** MainActivity restored after a search for "redes" that found the bundled results out of total. */
    private SearchListFragment resultsOf(int total) {
        // Uses the same file and key as MainActivity's private constants. commit writes
        // synchronously, so doRestore reads the query when the activity starts.
        context.getSharedPreferences("pref_bibliotecas_usp", Context.MODE_PRIVATE).edit()
                .putString("pref_user_search_string", "redes").commit();
        // Pre-seeds the model so the fragment shows the bundled results without a network search.
        // The total and the 20 results per page decide the header text and the page link.
        model.setSearchResultList(DataAccess.getInstance(context).getPost(context));
        model.setNumberOfResultsTotal(total);
        model.setNumberOfResultsPerPage(20);
        model.setPageNumber(1);
        MainActivity main = start(MainActivity.class, null);
        return (SearchListFragment) main.getFragmentManager().findFragmentById(R.id.search_list);
    }

    @Test
    public void resultTapOpensDetailWithSubjects() {
        SearchListFragment list = resultsOf(3);
        MainActivity main = (MainActivity) list.getActivity();
        ListView listView = list.getListView();
        // Row 0 is the header that summarises the range shown: with 3 results and 20 per page it
        // covers 1 to 3 of 3.
        assertEquals("Mostrando 1 a 3 de 3", list.getListAdapter().getItem(0));
        // Row 0 is the header, so row 2 is a result row.
        shadowOf(listView).performItemClick(2);

        Intent detail = next(main);
        assertEquals(SearchListDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the index as a String extra, which SearchListDetailActivity2
        // parses.
        SearchListDetailActivity2 activity = start(SearchListDetailActivity2.class, detail);
        // The subjects appear joined, each one followed by a semicolon.
        assertEquals("Biblioteconomia;Redes de informação;", ((TextView) activity.findViewById(R.id.article)).getText().toString());
    }

    @Test
    public void oneResultPastThePageGetsTheNextLink() {
        ListAdapter rows = resultsOf(21).getListAdapter();
        // With 21 results and 20 per page, the first page ends at 20 and one more page remains, so
        // the last row is the navigation item.
        assertEquals("Mostrando 1 a 20 de 21", rows.getItem(0));
        assertTrue(rows.getItem(rows.getCount() - 1) instanceof SearchListFragment.Navegacao);
    }

    @Test
    public void scannedIsbnBecomesTheSearchAndClosesTheCamera() {
        // Granted first, so CameraActivity opens the scanner instead of closing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = start(CameraActivity.class, null);
        ZBarScannerView scanner = (ZBarScannerView) shadowOf(camera).getContentView();
        Result result = new Result();
        result.setContents("9788521612599");
        result.setBarcodeFormat(BarcodeFormat.ISBN13);
        // A page other than 1, so that the reset done by the decode can be observed.
        model.setPageNumber(3);
        // Feeds the result straight to the scanner's decode callback, as a real scan would.
        scanner.onDecoded(result);

        assertTrue(camera.isFinishing());
        assertEquals("9788521612599", model.getSearchString());
        assertEquals(1, model.getPageNumber());
        assertTrue(model.isISBNSearching());
        assertTrue(DataAccess.getInstance(context).isSearching());
    }

    @Test
    public void cameraWithoutPermissionToastsAndCloses() {
        // Without the grant, the activity finishes during setup and leaves a toast.
        CameraActivity camera = start(CameraActivity.class, null);
        assertTrue(camera.isFinishing());
        assertEquals("Veja a permissão do uso de Câmera.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void librariesListHasOneSectionPerCampusAndOpensDetail() {
        String server = DataAccess.baseUSLString;
        // An unreachable local address makes the library download fail, so the bundled list is
        // shown. The finally block restores the URL for later tests.
        DataAccess.baseUSLString = "https://localhost:1/"; // no server: the bundled list stays
        AboutLibrariesActivity activity;
        try {
            activity = start(AboutLibrariesActivity.class, null);
        } finally {
            DataAccess.baseUSLString = server;
        }
        ListView list = (ListView) shadowOf(activity).getContentView();
        ListAdapter adapter = list.getAdapter();
        // Seven rows: three campus headers and four libraries. Rows 0 and 3 are headers, which
        // isEnabled reports as not clickable.
        assertEquals(7, adapter.getCount());
        assertEquals("Cidade Universitária - São Paulo", adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("Campus de Ribeirão Preto", adapter.getItem(3));
        assertEquals("EESC", ((Library) adapter.getItem(6)).getCode());
        // the bundled list was saved for the next start
        assertTrue(Utils.doRestoreLibraryJsonFIle(context).contains("\"FFLCH\""));

        // Row 2 is the second library of the first section; its code is passed on as the extra.
        shadowOf(list).performItemClick(2);
        Intent detail = next(activity);
        assertEquals(AboutLibrariesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("POLI", detail.getStringExtra(AboutLibrariesActivity.EXTRA_MESSAGE));
    }

    @Test
    public void libraryDetailDialsMailsAndSetsThePreferredLibrary() {
        // Run only so that doRestore loads the library list into the model.
        start(MainActivity.class, null);
        Intent intent = new Intent(context, AboutLibrariesDetailActivity.class)
                .putExtra(AboutLibrariesActivity.EXTRA_MESSAGE, "FFLCH");
        ActivityController<AboutLibrariesDetailActivity> controller =
                Robolectric.buildActivity(AboutLibrariesDetailActivity.class, intent).setup();
        AboutLibrariesDetailActivity detail = controller.get();
        LinearLayout rows = detail.findViewById(R.id.library_detail_linear_layout_id);
        assertEquals("Rua do Lago, 717 - Butantã, São Paulo - SP",
                ((TextView) rows.getChildAt(0).findViewById(R.id.library_item_description_id)).getText().toString());
        // address, line, two phone rows, line, e-mail row, line, working hours
        assertEquals(8, rows.getChildCount());
        assertEquals("Telefones", ((TextView) rows.getChildAt(2).findViewById(R.id.library_item_title_id)).getText().toString());
        // Row 3 is a phone row, and its button starts a dial intent for that number.
        rows.getChildAt(3).findViewById(R.id.flag_id).performClick();
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:011 3091-0002", dial.getData().toString());
        ((ImageButton) rows.getChildAt(5).findViewById(R.id.flag_id)).performClick();
        // The e-mail row's button opens a chooser that wraps a mailto intent with an empty body.
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:biblioteca.fflch@example.org?subject=Contato%20sobre&body=",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        Button button = detail.findViewById(R.id.library_detail_button);
        assertEquals("Definir como preferida", button.getText().toString());
        // The button stores this library as the favourite and closes the screen. The stored code
        // is checked only after pause, stop and destroy have run.
        button.performClick();
        assertTrue(detail.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("FFLCH", Utils.doRestoreCodeFavoriteLibrary(context));

        // applied again at the next start, and shown for "EMPTY"
        for (Library library : model.getLibrariesByCampiList()) library.setPreferredLibrary(false);
        // Every preferred flag was cleared just before, so the preferred library found afterwards
        // can only come from doRestore applying the saved code.
        start(MainActivity.class, null);
        assertEquals("FFLCH", model.codePreferredLibrary());
        // The EMPTY extra, under MapLibraryActivity's key, asks for the preferred library, whose
        // button now offers to unset it.
        AboutLibrariesDetailActivity preferred = start(AboutLibrariesDetailActivity.class,
                new Intent(context, AboutLibrariesDetailActivity.class).putExtra(MapLibraryActivity.EXTRA_MESSAGE, "EMPTY"));
        assertEquals("Cancelar definição como preferida",
                ((Button) preferred.findViewById(R.id.library_detail_button)).getText().toString());
    }

    @Test
    public void libraryWithoutPhoneListShowsOnePhoneRow() {
        start(MainActivity.class, null);
        // With the first library's phone list removed, the detail builds a single phone row titled
        // in the singular, so the total drops to seven.
        model.getLibrariesByCampiList().get(0).setTelephones(null);
        AboutLibrariesDetailActivity detail = start(AboutLibrariesDetailActivity.class,
                new Intent(context, AboutLibrariesDetailActivity.class).putExtra(AboutLibrariesActivity.EXTRA_MESSAGE, "FFLCH"));
        LinearLayout rows = detail.findViewById(R.id.library_detail_linear_layout_id);
        assertEquals(7, rows.getChildCount());
        assertEquals("Telefone", ((TextView) rows.getChildAt(2).findViewById(R.id.library_item_title_id)).getText().toString());
    }

    @Test
    public void emptyPreferredLibraryShowsTheEmptyView() {
        // resetModel left no favourite, so EMPTY finds no preferred library and the layout without
        // the button is shown.
        start(MainActivity.class, null);
        AboutLibrariesDetailActivity detail = start(AboutLibrariesDetailActivity.class,
                new Intent(context, AboutLibrariesDetailActivity.class).putExtra(MapLibraryActivity.EXTRA_MESSAGE, "EMPTY"));
        assertNull(detail.findViewById(R.id.library_detail_button));
    }

    @Test
    public void mapShowsOneMarkerPerLibraryAndOpensItsDetail() {
        MapLibraryActivity map = start(MapLibraryActivity.class, null);
        ListView markers = (ListView) map.getSupportFragmentManager().findFragmentById(R.id.fragment1).getView();
        // Each marker row reads the library name, a newline, then its address.
        assertEquals("Biblioteca de Filosofia, Letras e Ciências Humanas\nRua do Lago, 717 - Butantã, São Paulo - SP",
                markers.getAdapter().getItem(0).toString());
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < markers.getAdapter().getCount(); i++) rows.add(markers.getAdapter().getItem(i).toString());
        // Every library in the model has a marker row, in whatever order.
        for (Library library : model.getLibrariesByCampiList()) {
            assertTrue(rows.contains(library.getName() + "\n" + library.getAddress()));
        }
        // Row 1 opens the detail of the library it names, passed under MapLibraryActivity's key.
        shadowOf(markers).performItemClick(1);
        Intent detail = next(map);
        assertEquals(AboutLibrariesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("POLI", detail.getStringExtra(MapLibraryActivity.EXTRA_MESSAGE));
    }

    @Test
    public void mapCentresOnTheCampusNearTheUser() {
        // The location permission and a last known network fix let the activity pick a centre
        // without waiting for a live update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-22.0080);
        here.setLongitude(-47.8970);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // mCenterMaps is private, so it is read by reflection. The expected centre is not the fix
        // itself, and it is compared to within 1e-6 degrees.
        LatLng centre = ReflectionHelpers.getField(start(MapLibraryActivity.class, null), "mCenterMaps");
        assertEquals(-22.007895, centre.latitude, 1e-6);
        assertEquals(-47.896421, centre.longitude, 1e-6);
    }

    @Test
    public void moreListsStartTheirScreens() {
        MoreActivity more = start(MoreActivity.class, null);
        // Parallel arrays give, for each click, the list, the row and the expected target class. A
        // null target marks an intent that is checked by its action below.
        int[] lists = {R.id.listOne, R.id.listOne, R.id.listOne, R.id.listTwo, R.id.listThree, R.id.listFour};
        int[] rows = {0, 1, 2, 0, 0, 0};
        String[] targets = {AboutLibrariesActivity.class.getName(), WebActivity.class.getName(), null,
                MapLibraryActivity.class.getName(), AboutLibrariesDetailActivity.class.getName(), null};
        for (int i = 0; i < lists.length; i++) {
            shadowOf((ListView) more.findViewById(lists[i])).performItemClick(rows[i]);
            Intent intent = next(more);
            if (targets[i] != null) assertEquals(targets[i], intent.getComponent().getClassName());
            // The third click, on the first list, starts an e-mail chooser around a mailto intent.
            if (i == 2) {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                assertEquals("mailto", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
            }
            if (i == 4) assertEquals("EMPTY", intent.getStringExtra(MapLibraryActivity.EXTRA_MESSAGE));
            if (i == 5) {
                // the implicit privacy action is handled inside the app, by WebActivity's privacy page
                assertEquals(WebActivity.class.getName(),
                        context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
                // setClass keeps the action, so WebActivity picks the privacy URL over its default
                // page.
                WebActivity web = start(WebActivity.class, intent.setClass(context, WebActivity.class));
                assertEquals(WebActivity.PRIVACY_POLICY_URL, shadowOf((android.webkit.WebView) shadowOf(web).getContentView()).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void libraryActivityToastsTheTappedName() {
        LibraryActivity activity = start(LibraryActivity.class, null);
        ListView list = activity.findViewById(R.id.listview);
        // Three fixed rows; tapping one shows a toast with its name.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("You selected :Poli Civil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundledSamplesParse() {
        DataAccess dataAccess = DataAccess.getInstance(context);
        // Parsed from the bundled samples, not fetched from the network.
        List<Publication> publications = dataAccess.getPost(context);
        assertEquals(3, publications.size());
        // The authors list is printed without its brackets.
        assertEquals("Souza, Ana, Lima, Pedro", publications.get(0).getNamesOfAuthors());
        assertEquals(R.drawable.article, publications.get(1).getDrawableMediaType());
        assertEquals(R.drawable.journal, publications.get(2).getDrawableMediaType());
        List<Loan> loans = dataAccess.getPostLoan(context);
        assertEquals("05/02/2020", loans.get(1).getDueDate());
        assertEquals("S", loans.get(1).getNoRenew());
        assertEquals("0001", dataAccess.getPostHold(context).get(0).getHoldSequence());
    }

    @Test
    public void publicationListsRoundTripAndExport() throws Exception {
        List<Publication> publications = DataAccess.getInstance(context).getPost(context);
        model.setWishList(new java.util.ArrayList<>());
        model.addToWhishList(publications.get(0));
        model.addToWhishList(publications.get(1));
        // Written with Java serialization, which Publication supports, then read back into an
        // emptied wish list.
        model.doSaveFileList(model.getWishList(), context, "wishlistfile.ser");
        model.setWishList(new java.util.ArrayList<>());
        model.doRetoreFileList(context, "wishlistfile.ser");
        assertEquals(2, model.getWishList().size());
        assertEquals("Introdução à teoria dos grafos", model.getWishList().get(0).getTitle());
        assertEquals(Arrays.asList("Grafos", "Matemática discreta"), model.getWishList().get(0).getSubjects());

        String text = model.exportPubliction(model.getWishList());
        // One toString line per publication, each ending in a newline.
        assertEquals("Introdução à teoria dos grafos - Souza, Ana, Lima, Pedro (Livro)\n"
                + "Redes de bibliotecas universitárias - Costa, Maria (Tese)\n", text);
        assertEquals(publications.get(1).toString(), model.sendPublictionByEmail(publications.get(1)));
        File internal = model.listToExport(model.getWishList(), context);
        File external = model.listaToExport(model.getWishList(), context);
        // Both export files hold the same text as the string export, read back as UTF-8.
        assertEquals(text, new String(Files.readAllBytes(internal.toPath()), "UTF-8"));
        assertEquals(text, new String(Files.readAllBytes(external.toPath()), "UTF-8"));

        model.addToSuggestionList(publications.get(2));
        // Removing the publication that was just added leaves the list empty.
        model.removeToSuggestionList(publications.get(2));
        assertTrue(model.getSuggestionList().isEmpty());
    }
}
