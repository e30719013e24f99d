/*
 * Checks the model rules that searches and the library list rest on, without any network: how
 * lists of filter flags become request parameters, that at most one library is preferred at a
 * time, and how the two JSON converters treat empty lists and missing keys. Each test sets the
 * model state it reads.
 */
package br.usp.bibliotecas_usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the search and library jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final LibrariesDataModel model = LibrariesDataModel.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void searchParametersFollowTheFilters() {
        // Two flags set still give a single parameter name, and a list one entry short of five
        // gives the same empty string as no flag, so a short list is not an error.
        model.setFilterOption(Arrays.asList(false, true, true, false, false));
        assertEquals("byTitle", model.filterOptionToString());
        model.setFilterOption(Arrays.asList(false, false, false, false, true));
        assertEquals("byIsxn", model.filterOptionToString());
        model.setFilterOption(Arrays.asList(false, false, false, false, false));
        assertEquals("", model.filterOptionToString());
        model.setFilterOption(Arrays.asList(false, false, false, false));
        assertEquals("", model.filterOptionToString());

        // Resource types are joined with commas in flag order and with no trailing comma, so flags
        // at positions 1 and 3 give "articles,others".
        model.setFilterResourceType(Arrays.asList(false, true, false, true));
        assertEquals("articles,others", model.filterResourceTypeToString());
        model.setFilterResourceType(Arrays.asList(false, false, false, false));
        assertEquals("", model.filterResourceTypeToString());
    }

    @Test
    public void preferredLibraryIsOnlyOne() {
        // The libraries come from the JSON the model supplies, so the list positions used below
        // follow that data's order.
        List<Library> libraries = new LibrariesPostConverter().toPosts(
                model.getPostLibrary(RuntimeEnvironment.getApplication()));
        model.setLibrariesByCampiList(libraries);
        assertNull(model.codePreferredLibrary());
        // Setting EESC after POLI leaves only EESC preferred, and the entry at index 1 ends up
        // unflagged.
        model.doPreferredLibrary(true, "POLI");
        model.doPreferredLibrary(true, "EESC");
        assertEquals("EESC", model.codePreferredLibrary());
        assertFalse(libraries.get(1).isPreferredLibrary());
        // Clearing EESC leaves no preferred library at all, because POLI is not restored.
        model.doPreferredLibrary(false, "EESC");
        assertNull(model.codePreferredLibrary());
    }

    @Test
    public void convertersKeepEmptyListsAndRejectMissingKeys() {
        List<Library> libraries = new LibrariesPostConverter().toPosts(
                model.getPostLibrary(RuntimeEnvironment.getApplication()));
        // An empty telephone list is kept as one empty string rather than as an empty list.
        assertEquals(Arrays.asList(""), libraries.get(2).getTelephones());
        assertEquals(1, libraries.get(3).getVersionCampi());
        assertTrue(new PublicationPostConverter().toPosts("{\"publications\":[]}").isEmpty());
        // A publication without subjects, like a library without its keys below, throws instead of
        // being skipped, so one bad entry fails the whole parse.
        try {
            new PublicationPostConverter().toPosts("{\"publications\":[{\"mediaType\":\"Livro\",\"title\":\"T\",\"authors\":[]}]}");
            fail("a publication without subjects must abort the parse");
        } catch (RuntimeException expected) {
        }
        try {
            new LibrariesPostConverter().toPosts("{\"version\":1,\"campi\":[{\"code\":\"SP\",\"name\":\"N\",\"libraries\":[{\"code\":\"X\"}]}]}");
            fail("a library without its keys must abort the parse");
        } catch (RuntimeException expected) {
        }
    }
}
