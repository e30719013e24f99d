package br.usp.bibliotecas_usp;

import java.io.Serializable;
import java.util.List;

/**
 * One catalogue search result. Serializable, so the saved publication lists can be written with
 * Java serialization.
 */
public class Publication implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mediaType;
    private String title;
    private List<String> authors;
    private List<String> subjects;

    public Publication(String mediaType, String title, List<String> authors, List<String> subjects) {
        this.mediaType = mediaType;
        this.title = title;
        this.authors = authors;
        this.subjects = subjects;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    /**
     * The same icon mapping as Hold.
     */
    public int getDrawableMediaType() {
        return new Hold(null, null, null, mediaType, title, authors, null, null).getDrawableMediaType();
    }

    /**
     * Same form as Hold: "[A, B]" becomes "A, B".
     */
    public String getNamesOfAuthors() {
        return authors.toString().replace("[", "").replace("]", "");
    }

    /**
     * One line: title, authors and media type.
     */
    @Override
    public String toString() {
        return title + " - " + getNamesOfAuthors() + " (" + mediaType + ")";
    }
}
