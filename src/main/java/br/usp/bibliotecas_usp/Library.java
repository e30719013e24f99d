/*
 * Holds one library's contact, location and campus data, together with a preferred flag and the
 * version of the campus document it came from. Instances are built field by field from parsed
 * campus JSON or copied from another Library. Apart from the faxes list, every field is exposed
 * through a plain getter and setter with no validation. The class implements Serializable, so
 * every field is part of its serialized form.
 */
package br.usp.bibliotecas_usp;

import java.io.Serializable;
import java.util.List;

public class Library implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes; fields
	 * added later read back with default values.
	 */
	private static final long serialVersionUID = 1L;

	private String codeCampi;
	private String nameCampi;

	private String address;
	private String code;
	private String email;
	/**
	 * When built by the converter this list is never empty: an empty source array becomes one
	 * empty string.
	 */
	private List<String> faxes;
	private double latitude;
	private double longitude;
	private String name;
	private String photoURL;
	private List<String> telephones;
	private String themes;
	private String workingHours;
	/**
	 * Always false when built by the converter; only setPreferredLibrary or the copy constructor
	 * changes it.
	 */
	private boolean preferredLibrary;
	/**
	 * Version of the whole campus document, the same for every library parsed from one document.
	 */
	private int versionCampi;

	public Library(String codeCampi, String nameCampi, String address, String code, String email,
			List<String> faxes, double latitude, double longitude, String name, String photoURL,
			List<String> telephones, String themes, String workingHours, boolean preferred,
			int version) {
		super();
		this.codeCampi = codeCampi;
		this.nameCampi = nameCampi;
		this.address = address;
		this.code = code;
		this.email = email;
		this.faxes = faxes;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.photoURL = photoURL;
		this.telephones = telephones;
		this.themes = themes;
		this.workingHours = workingHours;
		this.preferredLibrary = preferred;
		this.versionCampi = version;
	}

	/**
	 * Copies every field from the given instance but shares its faxes and telephones list objects,
	 * so a change made to one of those lists through either instance shows in both.
	 */
	public Library(Library p) {
		this.codeCampi = p.codeCampi;
		this.nameCampi = p.nameCampi;
		this.address = p.address;
		this.code = p.code;
		this.email = p.email;
		this.faxes = p.faxes;
		this.latitude = p.latitude;
		this.longitude = p.longitude;
		this.name = p.name;
		this.photoURL = p.photoURL;
		this.telephones = p.telephones;
		this.themes = p.themes;
		this.workingHours = p.workingHours;
		this.preferredLibrary = p.preferredLibrary;
		this.versionCampi = p.versionCampi;
	}

	@Override
	public String toString() {
		// Shows only the code and the name, for example "Code:ABC Name:Central".
		return String.format("Code:%s Name:%s", this.code, this.name);
	}

	public String getCodeCampi() {
		return codeCampi;
	}

	public void setCodeCampi(String codeCampi) {
		this.codeCampi = codeCampi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameCampi() {
		return nameCampi;
	}

	public void setNameCampi(String nameCampi) {
		this.nameCampi = nameCampi;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isPreferredLibrary() {
		return preferredLibrary;
	}

	public void setPreferredLibrary(boolean preferredLibrary) {
		this.preferredLibrary = preferredLibrary;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

	public String getWorkingHours() {
		return workingHours;
	}

	public void setWorkingHours(String workingHours) {
		this.workingHours = workingHours;
	}

	public List<String> getTelephones() {
		return telephones;
	}

	public void setTelephones(List<String> telephones) {
		this.telephones = telephones;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getVersionCampi() {
		return versionCampi;
	}

	public void setVersionCampi(int versionCampi) {
		this.versionCampi = versionCampi;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
}
