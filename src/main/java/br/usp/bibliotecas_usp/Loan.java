/*
 * Holds one loaned item's catalogue and circulation data as plain strings plus an author list. It
 * derives two display values from them: a drawable resource chosen from the media type text, and a
 * single comma-separated line of author names. Dates and the renewal field are kept exactly as
 * given and are never parsed here.
 */
package br.usp.bibliotecas_usp;

import java.util.List;

public class Loan {
	private String sysno;
	private String itemSequence;
	private String holdSeq;
	/**
	 * Must be non-null for getDrawableMediaType, whose exact text decides the icon.
	 */
	private String mediaType;
	private String title;
	/**
	 * Must be non-null for getNamesOfAuthors, which calls toString on it.
	 */
	private List<String> authors;
	private String libraryCode;
	private String libraryName;
	private String callNo;
	/**
	 * Dates are stored as received strings; nothing in this class parses or compares them.
	 */
	private String dueDate;
	private String returnDate;
	private String noRenew;

	/**
	 * Stores every argument as given, including the authors list reference, so later changes to
	 * that list show in getAuthors and getNamesOfAuthors.
	 */
	public Loan(String sysno, String itemSequence, String holdSeq,
			String mediaType, String title, List<String> authors,
			String libraryCode, String libraryName, String callNo,
			String dueDate, String returnDate, String noRenew) {
		super();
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
	 * Maps the media type to an icon by exact, case-sensitive string comparison tested top to
	 * bottom, the first match winning; that is why "Monografia" and "monografia" each need a
	 * branch. Several labels share one icon: "Tese" and "Artigo" both give the article drawable,
	 * and "Capítulo de Livro" gives the journal drawable. Accented labels such as "Vídeo" match
	 * only if the incoming string uses the same character forms, and any text not listed falls
	 * through to the others drawable.
	 */
	public int getDrawableMediaType() {
		// mediaType must be non-null here, since equals is called on it directly.
		if (mediaType.equals("Livro"))
			return R.drawable.book;
		else if (mediaType.equals("Livro Eletrônico"))
			return R.drawable.book;
		else if (mediaType.equals("ebook"))
			return R.drawable.book;
		else if (mediaType.equals("Livro Raro"))
			return R.drawable.book;
		else if (mediaType.equals("Artigo"))
			return R.drawable.article;
		else if (mediaType.equals("Monografia"))
			return R.drawable.article;
		else if (mediaType.equals("monografia"))
			return R.drawable.article;
		else if (mediaType.equals("Dissertação de Mestrado"))
			return R.drawable.article;
		else if (mediaType.equals("Tese"))
			return R.drawable.article;
		else if (mediaType.equals("Anais de Congresso"))
			return R.drawable.article;
		else if (mediaType.equals("Texto"))
			return R.drawable.article;
		else if (mediaType.equals("capitulo_livro"))
			return R.drawable.journal;
		else if (mediaType.equals("journal"))
			return R.drawable.journal;
		else if (mediaType.equals("revista"))
			return R.drawable.journal;
		else if (mediaType.equals("Catálogo"))
			return R.drawable.journal;
		else if (mediaType.equals("Periódico"))
			return R.drawable.journal;
		else if (mediaType.equals("Capítulo de Livro"))
			return R.drawable.journal;
		else if (mediaType.equals("Editor de Periódico"))
			return R.drawable.journal;
		else if (mediaType.equals("Revista"))
			return R.drawable.journal;
		else if (mediaType.equals("Revista Eletrônica"))
			return R.drawable.journal;
		else if (mediaType.equals("Trabalho de Evento"))
			return R.drawable.journal;
		else if (mediaType.equals("Iconografia"))
			return R.drawable.imagem;
		else if (mediaType.equals("Imagem"))
			return R.drawable.imagem;
		else if (mediaType.equals("Vídeo"))
			return R.drawable.video;
		else if (mediaType.equals("Filme"))
			return R.drawable.movie;
		else if (mediaType.equals("Peça de Teatro"))
			return R.drawable.arts;
		else if (mediaType.equals("Produção Artística"))
			return R.drawable.arts;
		else if (mediaType.equals("Programa de Teatro"))
			return R.drawable.arts;
		else if (mediaType.equals("Partitura"))
			return R.drawable.music;
		else if (mediaType.equals("Áudio"))
			return R.drawable.audio;
		else if (mediaType.equals("Site Web"))
			return R.drawable.web;
		else if (mediaType.equals("Banco de Dados"))
			return R.drawable.database;
		else if (mediaType.equals("Maquete"))
			return R.drawable.architecture;
		else if (mediaType.equals("Projeto de Arquitetura"))
			return R.drawable.architecture;
		else if (mediaType.equals("Mapa"))
			return R.drawable.map;
		else if (mediaType.equals("Material Cartográfico"))
			return R.drawable.map;
		else if (mediaType.equals("Bibliografia"))
			return R.drawable.others;
		else if (mediaType.equals("Curadoria"))
			return R.drawable.others;
		else if (mediaType.equals("Curso"))
			return R.drawable.others;
		else if (mediaType.equals("Folheto"))
			return R.drawable.others;
		else if (mediaType.equals("Material Didático"))
			return R.drawable.others;
		else if (mediaType.equals("Memorial"))
			return R.drawable.others;
		else if (mediaType.equals("Mídia Digital"))
			return R.drawable.others;
		else if (mediaType.equals("Norma Técnica"))
			return R.drawable.others;
		else if (mediaType.equals("Objeto Tridimensional"))
			return R.drawable.others;
		else if (mediaType.equals("Outros"))
			return R.drawable.others;
		else if (mediaType.equals("Patente"))
			return R.drawable.others;
		else if (mediaType.equals("Separata"))
			return R.drawable.others;
		else if (mediaType.equals("Software"))
			return R.drawable.others;
		else if (mediaType.equals("Teste Psicológico"))
			return R.drawable.others;
		else if (mediaType.equals("Tradução"))
			return R.drawable.others;
		else
			return R.drawable.others;

	}

	/**
	 * Builds the author line from the list's toString form "[A, B]" by removing every square
	 * bracket. For example, ["Silva, J.", "Souza, M."] becomes "Silva, J., Souza, M.", which can
	 * no longer be split back into names by commas. Brackets inside a name are removed too, and an
	 * empty list gives an empty string.
	 */
	public String getNamesOfAuthors() {
		String s = authors.toString();
		s = s.replace("[", "");
		s = s.replace("]", "");
		return s;
	}

}
