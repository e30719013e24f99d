/*
 * Keeps the state that screens share in one lazily created instance: search text and results,
 * filter flags, paging counters, the library list, three saved publication lists, and user and
 * notification strings. getInstance always returns that same object and records the latest context
 * passed in. filterOptionToString and filterResourceTypeToString turn the filter flags into query
 * text. The three publication lists are saved with Java serialization under the app's external
 * files directory and restored by doRetoreFileList, which picks the target list from the file
 * name. They can also be exported as text lines. The doFisrt methods seed those lists from the
 * current search results.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibrariesDataModel {

    /**
     * Arrays.asList gives fixed-size lists, so set() works but add() or remove() throws
     * UnsupportedOperationException. Indices map to all, byTitle, byAuthor and bySubject in
     * filterOptionToString, and a fifth entry, where a list has one, to byIsxn.
     */
    public List<Boolean> filterOption = Arrays.asList(true, false, false, false);
    /**
     * Indices 0 to 3 map to books, articles, thesis and others in filterResourceTypeToString, and
     * all four start enabled. Like filterOption, the list is fixed-size.
     */
    public List<Boolean> filterResourceType = Arrays.asList(true, true, true, true);
    DataAccess dataAccess;
    /**
     * Two flags with the first set. This class only stores and returns them.
     */
    private List<Boolean> libraryOption = Arrays.asList(true, false);
    public List<Publication> searchResultList;
    /**
     * While this is null or empty, getSearchResultList throws away searchResultList.
     */
    private String searchString = "";
    /**
     * The paging counters are public fields and also have accessors. The page number starts at 1
     * and the two result counts start at 0.
     */
    public int pageNumber = 1;
    public int numberOfResultsTotal;
    public int numberOfResultsPerPage;
    /**
     * These flags and the version number are only stored and returned here.
     */
    private boolean searching = true;
    private boolean previousPage = false;
    private boolean nextPage = false;
    private boolean ISBNSearching = false;
    private int librariesVersion = 0;
    public List<Library> librariesByCampiList;
    /**
     * The three lists start empty and growable. Setters, the doFisrt methods and doRetoreFileList
     * replace them whole, while the add and remove methods change them in place.
     */
    private List<Publication> wishList = new ArrayList<Publication>();
    private List<Publication> suggestionList = new ArrayList<Publication>();
    private List<Publication> referenceList = new ArrayList<Publication>();
    private boolean isValidUserId = false;
    private String userId;
    private String userName;
    private String mTokenNotification;
    private String mVersionNotification;
    private String mCodeFavoriteLibrary;
    private static LibrariesDataModel instanceSingletonObject;
    private static Context mainInterfaceContext;

    /**
     * The context is overwritten on every call, not only on the first, so the static field always
     * holds the most recent one. Because the method is synchronized, two concurrent first calls
     * cannot create two instances.
     */
    public static synchronized LibrariesDataModel getInstance(Context context) {

        mainInterfaceContext = context;

        if (instanceSingletonObject == null) {
            instanceSingletonObject = new LibrariesDataModel();
        }
        return instanceSingletonObject;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private LibrariesDataModel() {
        searchResultList = new ArrayList<Publication>();
        librariesByCampiList = new ArrayList<Library>();
    }

    public List<Library> getLibrariesByCampiList() {
        return librariesByCampiList;
    }

    /**
     * doPreferredLibrary and codePreferredLibrary work on whatever list is set here.
     */
    public void setLibrariesByCampiList(List<Library> librariesByCampiList) {
        this.librariesByCampiList = librariesByCampiList;
    }

    /**
     * With empty or null search text, the stored results are replaced by a new empty list before
     * returning, so they are lost for good. For example, after setSearchResultList with 20 items
     * and then setSearchString(""), this returns an empty list, and setting new text afterwards
     * does not bring the 20 back. Otherwise it returns the stored list itself.
     */
    public List<Publication> getSearchResultList() {
        if (searchString == null || searchString.equals("")) {
            searchResultList = new ArrayList<>();
        }
        return searchResultList;
    }

    public String getSearchString() {
        return searchString;
    }

    public List<Boolean> getLibraryOption() {
        return libraryOption;
    }

    public void setLibraryOption(List<Boolean> libraryOption) {
        this.libraryOption = libraryOption;
    }

    public List<Boolean> getFilterOption() {
        return filterOption;
    }

    public void setFilterOption(List<Boolean> filterOption) {
        this.filterOption = filterOption;
    }

    public List<Boolean> getFilterResourceType() {
        return filterResourceType;
    }

    public void setFilterResourceType(List<Boolean> filterResourceType) {
        this.filterResourceType = filterResourceType;
    }

    public void setSearchResultList(List<Publication> searchResultList) {
        this.searchResultList = searchResultList;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public int getLibrariesVersion() {
        return librariesVersion;
    }

    public void setLibrariesVersion(int librariesVersion) {
        this.librariesVersion = librariesVersion;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public boolean isPreviousPage() {
        return previousPage;
    }

    public void setPreviousPage(boolean previousPage) {
        this.previousPage = previousPage;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }

    public void doFisrtTimeWishList(Context context) {
        // The temporary non-empty search text makes getSearchResultList return the current
        // searchResultList, and wishList starts as a copy of it. The text is then cleared.
        searchString = "primeiro";
        wishList = new ArrayList<Publication>(getSearchResultList());
        // Any search text set before this call is lost, so the next getSearchResultList call
        // returns a fresh empty list.
        searchString = "";
    }

    public boolean isISBNSearching() {
        return ISBNSearching;
    }

    public void setISBNSearching(boolean ISBNSearching) {
        this.ISBNSearching = ISBNSearching;
    }

    public void doFisrtTimeSuggestionList(Context context) {
        // The result depends on the current search text. Empty text gives a fresh empty list;
        // otherwise suggestionList starts as a copy of searchResultList. doFisrtReferenceList
        // behaves the same way.
        suggestionList = new ArrayList<Publication>(getSearchResultList());
    }

    public void doFisrtReferenceList(Context context) {
        referenceList = new ArrayList<Publication>(getSearchResultList());
    }

    /**
     * The getters return the live lists, so a caller's edits change the model's state directly.
     */
    public List<Publication> getWishList() {
        return wishList;
    }

    public void setWishList(List<Publication> wishList) {
        this.wishList = wishList;
    }

    public List<Publication> getSuggestionList() {
        return suggestionList;
    }

    public void setSuggestionList(List<Publication> sugestionList) {
        this.suggestionList = sugestionList;
    }

    public List<Publication> getReferenceList() {
        return referenceList;
    }

    public void setReferenceList(List<Publication> referenceList) {
        this.referenceList = referenceList;
    }

    /**
     * There is no duplicate check, so adding the same publication twice stores it twice.
     */
    public void addToWhishList(Publication publication) {
        wishList.add(publication);
    }

    public void addToSuggestionList(Publication publication) {
        suggestionList.add(publication);
    }

    public void addToReferenceList(Publication publication) {
        referenceList.add(publication);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isValidUserId() {
        return isValidUserId;
    }

    public void setValidUserId(boolean isValidUserId) {
        this.isValidUserId = isValidUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * List.remove removes only the first element equal to the argument and does nothing when none
     * matches. The same holds for the other two remove methods.
     */
    public void removeToWhishList(Publication publication) {
        wishList.remove(publication);
    }

    public void removeToSuggestionList(Publication publication) {
        suggestionList.remove(publication);
    }

    public void removeToReferenceList(Publication publication) {
        referenceList.remove(publication);
    }

    /**
     * Writes one toString line per publication into the app's internal files directory,
     * overwriting any earlier Exported.txt. On IOException the error is printed and null is
     * returned.
     */
    public File listToExport(List<Publication> lista, Context context) {

        File saveFile = new File(context.getFilesDir(),"Exported.txt");
        FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(saveFile);

            for (Publication pub : lista) {
                // Each line is the publication's toString followed by "\n". An empty list still
                // creates an empty file and returns it.
                fileWriter.append(pub.toString() + "\n");
            }

            fileWriter.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveFile;
    }


    /**
     * Does the same as listToExport but writes into the app's external files directory, so the two
     * methods create different Exported.txt files.
     */
    public  File listaToExport(List<Publication> lista, Context context) {

        File saveFile = new File(context.getExternalFilesDir(null),"Exported.txt");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(saveFile);

            for (Publication pub : lista) {
                fileWriter.append(pub.toString() + "\n");
            }

            fileWriter.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveFile;
    }

    /**
     * Reads the whole raw resource as text using the platform default charset and puts "\n" after
     * every line, including the last one. Returns null if any read fails. The try-with-resources
     * on the existing stream closes it on both paths.
     */
    public String getPostLibrary(Context context) {
        InputStream inputStream= context.getResources().openRawResource(R.raw.librariesbycampi);
        String response;
        try (inputStream) {
            Reader reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append('\n');
            }

            response=result.toString();
        }catch (IOException ioe){
            response=null;
        }
        return response;
    }

    /**
     * Clearing (false) touches only the first library whose code matches and leaves the others as
     * they are. Setting (true) marks every library with that code and clears all the rest. For
     * example, with A, B and C where B is preferred, (true, "C") leaves only C preferred and
     * (false, "C") then leaves none. With true and an unknown code, every flag is cleared.
     */
    public void doPreferredLibrary(boolean newValue, String code) {
        if (newValue == false) {
            for (Library library : librariesByCampiList) {
                if (library.getCode().equals(code)) {
                    library.setPreferredLibrary(newValue);
                    break;
                }
            }
        } else {
            for (Library library : librariesByCampiList) {
                if (library.getCode().equals(code)) {
                    library.setPreferredLibrary(newValue);
                } else {
                    library.setPreferredLibrary(!newValue);
                }
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getNumberOfResultsPerPage() {
        return numberOfResultsPerPage;
    }

    public void setNumberOfResultsPerPage(int numberOfResultsPerPage) {
        this.numberOfResultsPerPage = numberOfResultsPerPage;
    }

    public int getNumberOfResultsTotal() {
        return numberOfResultsTotal;
    }

    public void setNumberOfResultsTotal(int numberOfResultsTotal) {
        this.numberOfResultsTotal = numberOfResultsTotal;
    }

    /**
     * Flags are checked in a fixed order and the first true one wins, so [false, true, true,
     * false] gives "byTitle". Index 4 is read only when the list has more than four entries, so
     * the default list never gives "byIsxn". When no flag is set, the result is the empty string.
     */
    public String filterOptionToString() {
        StringBuffer result = new StringBuffer();

        if (filterOption.get(0) == true) {
            return result.append("all").toString();
        } else if (filterOption.get(1) == true) {
            return result.append("byTitle").toString();
        } else if (filterOption.get(2) == true) {
            return result.append("byAuthor").toString();
        } else if (filterOption.get(3) == true) {
            return result.append("bySubject").toString();
        } else if (filterOption.size() > 4 && filterOption.get(4) == true) {
            return result.append("byIsxn").toString();
        } else {

            return result.toString();
        }
    }

    /**
     * Names of enabled types are joined in fixed order, and the length check keeps a comma from
     * leading the text. For example, [true, false, true, true] gives "books,thesis,others" and all
     * false gives "".
     */
    public String filterResourceTypeToString() {
        /*
        Formato: books, articles, thesis, others separados por vírgula
        */
        StringBuffer resourceTypes = new StringBuffer();

        if (filterResourceType.get(0) == true) {
            resourceTypes.append("books");
        }

        if (filterResourceType.get(1) == true) {
            if (resourceTypes.length() > 0) {
                resourceTypes.append(",articles");
            } else {
                resourceTypes.append("articles");
            }
        }
        if (filterResourceType.get(2) == true) {
            if (resourceTypes.length() > 0) {
                resourceTypes.append(",thesis");
            } else {
                resourceTypes.append("thesis");
            }
        }
        if (filterResourceType.get(3) == true) {
            if (resourceTypes.length() > 0) {
                resourceTypes.append(",others");
            } else {
                resourceTypes.append("others");
            }
        }
        return resourceTypes.toString();
    }

    /**
     * Returns the code of the first preferred library in list order. Returns null for an empty
     * list or when none is preferred. This reads the per-library flags, not mCodeFavoriteLibrary.
     */
    public String codePreferredLibrary() {
        for (Library library : librariesByCampiList) {
            if (library.isPreferredLibrary() == true) {
                return library.getCode();
            }
        }
        return null;
    }

    /**
     * Serializes the whole list object into the named file and replaces any earlier content. The
     * list and its elements must be serializable, otherwise the resulting IOException is only
     * logged. Closing the ObjectOutput also closes the streams beneath it.
     */
    public void doSaveFileList(List<Publication> lista, Context context, String filename) {
        File file = new File(context.getExternalFilesDir(null),filename);
        try {
            OutputStream outStream = new FileOutputStream(file);
            OutputStream buffer = new BufferedOutputStream(outStream);
            ObjectOutput output = new ObjectOutputStream(buffer);
            try {
                output.writeObject(lista);
            } finally {
                output.close();
            }
        } catch (IOException ex) {
            MyLog.e("Não foi possível salvar aquivo. ");
            ex.printStackTrace();
        }
    }

    /**
     * Reads a list written by doSaveFileList. Only the exact names wishlistfile.ser,
     * suggestionlistfile.ser and referencelistfile.ser are assigned to a field. Any other name is
     * read and then discarded. When the file is missing or unreadable, the error is logged and the
     * current list stays unchanged. The cast does not check element types.
     */
    public void doRetoreFileList(Context context, String filename) {
        List<Publication> listCache = new ArrayList<Publication>();
        try {
            File file = new File(context.getExternalFilesDir(null),filename);
            InputStream inputStream = new FileInputStream(file);
            InputStream buffer = new BufferedInputStream(inputStream);
            ObjectInput input;
            try {
                input = new ObjectInputStream(buffer);
            } catch (IOException ex) {
                buffer.close();
                throw ex;
            }
            try {
                listCache = (List<Publication>) input.readObject();
                if ("wishlistfile.ser".equals(filename)) wishList = listCache;
                if ("suggestionlistfile.ser".equals(filename)) suggestionList = listCache;
                if ("referencelistfile.ser".equals(filename)) referenceList = listCache;

            } finally {
                input.close();
            }
        } catch (ClassNotFoundException ex) {
            MyLog.e("Não foi possível recuperar o aquivo. Classe não foi encontrada... ");
        } catch (IOException ex) {
            MyLog.e("Arquivo não foi criado. Não existe lista de " + filename);
        }
    }

    /**
     * The notification token, version and favorite library code are stored strings with no link to
     * the other state.
     */
    public String getTokenNotification() {
        return mTokenNotification;
    }

    public void setTokenNotification(String mTokenNotification) {
        this.mTokenNotification = mTokenNotification;
    }

    public String getVersionNotification() {
        return mVersionNotification;
    }

    public void setVersionNotification(String mVersionNotification) {
        this.mVersionNotification = mVersionNotification;
    }

    public String getCodeFavoriteLibrary() {
        return mCodeFavoriteLibrary;
    }

    public void setCodeFavoriteLibrary(String mCodeFavoriteLibrary) {
        this.mCodeFavoriteLibrary = mCodeFavoriteLibrary;
    }

    /**
     * One toString line per publication, as listToExport writes them.
     */
    public String exportPubliction(List<Publication> lista) {
        StringBuilder text = new StringBuilder();
        for (Publication pub : lista) {
            text.append(pub.toString() + "\n");
        }
        return text.toString();
    }

    /**
     * The message body is just the publication's toString, and a null argument throws
     * NullPointerException.
     */
    public String sendPublictionByEmail(Publication publication) {

        return publication.toString();
    }
}
