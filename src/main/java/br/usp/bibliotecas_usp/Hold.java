/*
 * Holds the catalog data of one hold as mutable fields that the constructor sets in one go and
 * that getters and setters read or replace. Two methods derive values from those fields for
 * display. getDrawableMediaType turns the media type text into a drawable resource id.
 * getNamesOfAuthors flattens the author list into one comma-separated string. HoldPostConverter
 * builds these objects from a JSON response.
 */
package br.usp.bibliotecas_usp;

import java.util.List;

public class Hold {

    /**
     * The constructor and setters store every value as given, with no check for null, empty or
     * format.
     */
    private String sysno;
    private String itemSequence;
    private String holdSequence;
    private String mediaType;
    private String title;
    /**
     * The list reference is kept without copying, and getAuthors returns that same reference, so a
     * caller's change to the list shows up here.
     */
    private List<String> authors;
    private String libraryCode;
    private String libraryName;

    /**
     * Null values are accepted. A null mediaType later makes getDrawableMediaType throw
     * NullPointerException, and a null authors list does the same in getNamesOfAuthors.
     */
    public Hold(String sysno, String itemSequence, String holdSequence, String mediaType, String title, List<String> authors, String libraryCode, String libraryName) {
        super();
        this.sysno = sysno;
        this.itemSequence = itemSequence;
        this.holdSequence = holdSequence;
        this.mediaType = mediaType;
        this.title = title;
        this.authors = authors;
        this.libraryCode = libraryCode;
        this.libraryName = libraryName;
    }

    public String getSysno() {
        return sysno;
    }

    public void setSysno(String sysno) {
        this.sysno = sysno;
    }

    public String getItemSequence() {
        return itemSequence;
    }

    public void setItemSequence(String itemSequence) {
        this.itemSequence = itemSequence;
    }

    public String getHoldSequence() {
        return holdSequence;
    }

    public void setHoldSequence(String holdSequence) {
        this.holdSequence = holdSequence;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public String getLibraryCode() {
        return libraryCode;
    }

    public void setLibraryCode(String libraryCode) {
        this.libraryCode = libraryCode;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive, and the first matching line
     * decides. For example, "Monografia" and "monografia" both give the article icon, but
     * "MONOGRAFIA" matches nothing and falls through to others. The explicit others cases return
     * the same id as the final fallback.
     */
    public int getDrawableMediaType() {
        if (mediaType.equals("Livro")) return R.drawable.book;
        if (mediaType.equals("Livro Eletrônico")) return R.drawable.book;
        if (mediaType.equals("ebook")) return R.drawable.book;
        if (mediaType.equals("Livro Raro")) return R.drawable.book;

        if (mediaType.equals("Artigo")) return R.drawable.article;
        if (mediaType.equals("Monografia")) return R.drawable.article;
        if (mediaType.equals("monografia")) return R.drawable.article;
        if (mediaType.equals("Dissertação de Mestrado")) return R.drawable.article;
        if (mediaType.equals("Tese")) return R.drawable.article;
        if (mediaType.equals("Anais de Congresso")) return R.drawable.article;
        if (mediaType.equals("Texto")) return R.drawable.article;

        // Both chapter spellings map to the journal icon rather than the book icon.
        if (mediaType.equals("capitulo_livro")) return R.drawable.journal;
        if (mediaType.equals("journal")) return R.drawable.journal;
        if (mediaType.equals("revista")) return R.drawable.journal;
        if (mediaType.equals("Catálogo")) return R.drawable.journal;
        if (mediaType.equals("Periódico")) return R.drawable.journal;
        if (mediaType.equals("Capítulo de Livro")) return R.drawable.journal;
        if (mediaType.equals("Editor de Periódico")) return R.drawable.journal;
        if (mediaType.equals("Revista")) return R.drawable.journal;
        if (mediaType.equals("Revista Eletrônica")) return R.drawable.journal;
        if (mediaType.equals("Trabalho de Evento")) return R.drawable.journal;

        if (mediaType.equals("Iconografia")) return R.drawable.imagem;
        if (mediaType.equals("Imagem")) return R.drawable.imagem;

        if (mediaType.equals("Vídeo")) return R.drawable.video;

        if (mediaType.equals("Filme")) return R.drawable.movie;

        if (mediaType.equals("Peça de Teatro")) return R.drawable.arts;
        if (mediaType.equals("Produção Artística")) return R.drawable.arts;
        if (mediaType.equals("Programa de Teatro")) return R.drawable.arts;

        if (mediaType.equals("Partitura")) return R.drawable.music;

        if (mediaType.equals("Áudio")) return R.drawable.audio;

        if (mediaType.equals("Site Web")) return R.drawable.web;

        if (mediaType.equals("Banco de Dados")) return R.drawable.database;

        if (mediaType.equals("Maquete")) return R.drawable.architecture;
        if (mediaType.equals("Projeto de Arquitetura")) return R.drawable.architecture;

        if (mediaType.equals("Mapa")) return R.drawable.map;
        if (mediaType.equals("Material Cartográfico")) return R.drawable.map;

        if (mediaType.equals("Bibliografia")) return R.drawable.others;
        if (mediaType.equals("Curadoria")) return R.drawable.others;
        if (mediaType.equals("Curso")) return R.drawable.others;
        if (mediaType.equals("Folheto")) return R.drawable.others;
        if (mediaType.equals("Material Didático")) return R.drawable.others;
        if (mediaType.equals("Memorial")) return R.drawable.others;
        if (mediaType.equals("Mídia Digital")) return R.drawable.others;
        if (mediaType.equals("Norma Técnica")) return R.drawable.others;
        if (mediaType.equals("Objeto Tridimensional")) return R.drawable.others;
        if (mediaType.equals("Outros")) return R.drawable.others;
        if (mediaType.equals("Patente")) return R.drawable.others;
        if (mediaType.equals("Separata")) return R.drawable.others;
        if (mediaType.equals("Software")) return R.drawable.others;
        if (mediaType.equals("Teste Psicológico")) return R.drawable.others;
        if (mediaType.equals("Tradução")) return R.drawable.others;

        // Any unmatched text, including the empty string, lands here.
        return R.drawable.others;
    }

    /**
     * List.toString gives "[a, b]", and removing every bracket leaves "a, b". For example,
     * ["Silva, J.", "Souza, M."] becomes "Silva, J., Souza, M.". An empty list gives "". A bracket
     * inside an author name is removed too, because replace acts on every occurrence.
     */
    public String getNamesOfAuthors() {
        return authors.toString().replace("[", "").replace("]", "");
    }
}
