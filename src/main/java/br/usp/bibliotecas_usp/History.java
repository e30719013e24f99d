/*
 * Holds one loan-history record as received from the library web service, with every field kept as
 * a string except the author list. HistoryPostConverter fills it through the twelve-argument
 * constructor. HistoryActivity shows the title, an author line and an icon chosen by
 * getDrawableMediaType in its list, and passes the title, authors, media type, call number and
 * library name to the detail screen as strings. Media type matching is exact, so the icon depends
 * on the server sending the same spelling and case as listed below.
 */
package br.usp.bibliotecas_usp;

import java.util.List;

public class History {
    /**
     * HistoryActivity reads none of sysno, itemSequence, holdSeq or libraryCode; they are carried
     * as received.
     */
    private String sysno;
    private String itemSequence;
    private String holdSeq;
    /**
     * Free-text media label from the server. getDrawableMediaType calls equals on it, so it must
     * not be null when a list row is drawn.
     */
    private String mediaType;
    private String title;
    /**
     * Stored by reference: the constructor and setter assign the caller's list without copying, so
     * later changes to that list show up here.
     */
    private List<String> authors;
    private String libraryCode;
    private String libraryName;
    private String callNo;
    /**
     * Due and return dates stay as the server's strings; nothing here parses or compares them.
     */
    private String dueDate;
    private String returnDate;
    /**
     * Raw string from the server's noRenew field; it is stored and returned but not interpreted
     * here.
     */
    private String noRenew;

    /**
     * All parameters are Strings passed by position, so a swapped pair still compiles. Here
     * libraryName comes before callNo, while HistoryPostConverter reads them from JSON in the
     * opposite order and must reorder them in its call.
     */
    public History(String sysno, String itemSequence, String holdSeq, String mediaType,
            String title, List<String> authors, String libraryCode, String libraryName,
            String callNo, String dueDate, String returnDate, String noRenew) {

        this.sysno = sysno;
        this.itemSequence = itemSequence;
        this.holdSeq = holdSeq;
        this.mediaType = mediaType;
        this.title = title;
        this.authors = authors;
        this.libraryCode = libraryCode;
        this.libraryName = libraryName;
        this.callNo = callNo;
        this.dueDate = dueDate;
        this.returnDate = returnDate;
        this.noRenew = noRenew;
    }

    //getters and setters
    public String getItemSequence() {
        return itemSequence;
    }

    public void setItemSequence(String itemSequence) {
        this.itemSequence = itemSequence;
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

    /**
     * Replaces the list used by getNamesOfAuthors and by the list row; a null list would make both
     * fail when they read it.
     */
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

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getSysno() {
        return sysno;
    }

    public void setSysno(String sysno) {
        this.sysno = sysno;
    }

    public String getHoldSeq() {
        return holdSeq;
    }

    public void setHoldSeq(String holdSeq) {
        this.holdSeq = holdSeq;
    }

    public String getCallNo() {
        return callNo;
    }

    public void setCallNo(String callNo) {
        this.callNo = callNo;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getNoRenew() {
        return noRenew;
    }

    public void setNoRenew(String noRenew) {
        this.noRenew = noRenew;
    }

    /**
     * Maps the media label to an icon resource through a chain of exact, case-sensitive equals
     * tests, and the first match wins. For example, "Livro Raro" returns the book icon and "Tese"
     * returns the article icon, while "livro" matches nothing because only the capitalised form is
     * listed. Both "Monografia" and "monografia" are listed, so either spelling gets the article
     * icon.
     */
    public int getDrawableMediaType() {

        //Livro
        if (mediaType.equals("Livro"))
            return R.drawable.book;

        //Livro
        if (mediaType.equals("Livro Eletrônico"))
            return R.drawable.book;

        //Livro
        if (mediaType.equals("ebook"))
            return R.drawable.book;

        //Livro
        if (mediaType.equals("Livro Raro"))
            return R.drawable.book;

        //Artigo
        if (mediaType.equals("Artigo"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("Monografia"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("monografia"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("Dissertação de Mestrado"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("Tese"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("Anais de Congresso"))
            return R.drawable.article;

        //Artigo
        if (mediaType.equals("Texto"))
            return R.drawable.article;

        //Capítulo de livro
        if (mediaType.equals("capitulo_livro"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("journal"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("revista"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Catálogo"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Periódico"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Capítulo de Livro"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Editor de Periódico"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Revista"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Revista Eletrônica"))
            return R.drawable.journal;

        //Capítulo de livro
        if (mediaType.equals("Trabalho de Evento"))
            return R.drawable.journal;

        //Imagem
        if (mediaType.equals("Iconografia"))
            return R.drawable.imagem;

        //Imagem
        if (mediaType.equals("Imagem"))
            return R.drawable.imagem;

        //Video
        if (mediaType.equals("Vídeo"))
            return R.drawable.video;

        //Cinema
        if (mediaType.equals("Filme"))
            return R.drawable.movie;

        //Arte cênica / Teatro
        if (mediaType.equals("Peça de Teatro"))
            return R.drawable.arts;

        //Arte cênica / Teatro
        if (mediaType.equals("Produção Artística"))
            return R.drawable.arts;

        //Arte cênica / Teatro
        if (mediaType.equals("Programa de Teatro"))
            return R.drawable.arts;

        //Música
        if (mediaType.equals("Partitura"))
            return R.drawable.music;

        //Audio
        if (mediaType.equals("Áudio"))
            return R.drawable.audio;

        //Web
        if (mediaType.equals("Site Web"))
            return R.drawable.web;

        //Database
        if (mediaType.equals("Banco de Dados"))
            return R.drawable.database;

        //Arquitetura
        if (mediaType.equals("Maquete"))
            return R.drawable.architecture;

        //Arquitetura
        if (mediaType.equals("Projeto de Arquitetura"))
            return R.drawable.architecture;

        //Mapa
        if (mediaType.equals("Mapa"))
            return R.drawable.map;

        //Mapa
        if (mediaType.equals("Material Cartográfico"))
            return R.drawable.map;

        //Outros
        if (mediaType.equals("Bibliografia"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Curadoria"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Curso"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Folheto"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Material Didático"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Memorial"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Mídia Digital"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Norma Técnica"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Objeto Tridimensional"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Outros"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Patente"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Separata"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Software"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Teste Psicológico"))
            return R.drawable.others;

        //Outros
        if (mediaType.equals("Tradução"))
            return R.drawable.others;

        // Any label not listed, including an empty string, falls through to the same icon as the
        // explicit "Outros" group, so unlisted server labels still render.
        return R.drawable.others; //default
    }

    /**
     * Relies on List.toString, which wraps the elements in brackets and separates them with ", ";
     * stripping every bracket gives the plain line. For example, [Silva, J., Souza, M.] becomes
     * "Silva, J., Souza, M.", and a bracket inside a name is removed too. An empty list yields an
     * empty string.
     */
    public String getNamesOfAuthors() {
        return authors.toString().replace("[", "").replace("]", "");
    }
}
