/*
 * Holds the server URL strings and a lazily created singleton, and reads bundled raw text
 * resources into lists of publications, loans and holds through their converters. Every call to
 * getInstance records the context it is given. The first call also builds the single instance,
 * whose constructor fetches the libraries data model with that context. The searching flag starts
 * as true and is set by callers such as the camera screen. isConnected is a static check of the
 * active network.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class DataAccess
{
	public static final String[] EMPTY		= {};

	/**
	 * Each base URL passes through host only once, during class initialization. The system
	 * property must therefore be set before DataAccess is first loaded; later changes have no
	 * effect.
	 */
	static String baseUSLString = host("https://app.aguia.usp.br/");
	static String baseNotificationSubscribeURLString = host("https://uspdigital.usp.br/mobile/servicos/oauth/registrar");
	static String baseNotificationUnsubscribeURLString = host("https://uspdigital.usp.br/mobile/servicos/oauth/sair");
	// OAuth 1.0a provider used by OAuthTokens
	static String baseOAuthURLString = host("https://uspdigital.usp.br/wsusuario/oauth/");
	/**
	 * These endpoints are built from the already substituted OAuth base, so they follow the same
	 * server override.
	 */
	static String oAuthRequestTokenURLString = baseOAuthURLString + "request_token";
	static String oAuthAuthorizeURLString = baseOAuthURLString + "authorize?oauth_token=%s";
	static String oAuthAccessTokenURLString = baseOAuthURLString + "access_token";
	static String oAuthUserURLString = baseOAuthURLString + "usuariousp";
	private static volatile DataAccess dataAccess;
	private static DataAccess instanceSingletonObject = null;
	String resultString = "";
	private static Context mainInterfaceContext;
	private boolean searching = true;
	LibrariesDataModel librariesDataModel;

	/**
	 * The system property bibliotecas_usp.server (for example "https://localhost:18443/") takes
	 * the place of the scheme and host of every server URL above.
	 */
	private static String host(String url)
	{
		String server = System.getProperty("bibliotecas_usp.server");
		// replaceFirst swaps only the leading scheme and host up to the first slash after them,
		// keeping the path. For example, the unsubscribe URL keeps "mobile/servicos/oauth/sair"
		// after the new server.
		return server == null ? url : url.replaceFirst("https://[^/]+/", server);
	}

	private DataAccess()
	{
		// Relies on getInstance having stored mainInterfaceContext just before construction.
		librariesDataModel = LibrariesDataModel.getInstance(mainInterfaceContext);
	}

	public static synchronized DataAccess getInstance(Context activityContext)
	{
		// Stored on every call, even when the instance already exists, so the static context is
		// always the one from the most recent caller.
		mainInterfaceContext = activityContext;
		if(instanceSingletonObject == null)
			instanceSingletonObject = new DataAccess();
		return instanceSingletonObject;
	}

	public List<Publication> getPost(Context context)
	{
		// Reads the whole resource line by line, appending '\n' after each line, then parses it.
		// An IOException while reading returns null instead of a list.
		InputStream raw = context.getResources().openRawResource(R.raw.searchresult_real_json);
		InputStreamReader inputStreamReader = new InputStreamReader(raw);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder streamString = new StringBuilder();
		String line;

		// Closing raw through try-with-resources closes the stream underneath both readers.
		try (raw)
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				streamString.append(line);
				streamString.append('\n');
			}
		}
		catch(IOException e) {return null;}

		return (new PublicationPostConverter().toPosts(streamString.toString()));
	}

	public List<Loan> getPostLoan(Context context)
	{
		// Same read-and-convert steps as getPost, using the loans resource and LoanPostConverter.
		InputStream raw = context.getResources().openRawResource(R.raw.emprestimos);
		InputStreamReader inputStreamReader = new InputStreamReader(raw);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder streamString = new StringBuilder();
		String line;

		try (raw)
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				streamString.append(line);
				streamString.append('\n');
			}
		}
		catch(IOException e) {return null;}

		return (new LoanPostConverter().toPosts(streamString.toString()));
	}

	public List<Hold> getPostHold(Context context)
	{
		// Same read-and-convert steps, using the hold resource and HoldPostConverter.
		InputStream raw = context.getResources().openRawResource(R.raw.hold);
		InputStreamReader inputStreamReader = new InputStreamReader(raw);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder streamString = new StringBuilder();
		String line;

		try (raw)
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				streamString.append(line);
				streamString.append('\n');
			}
		}
		catch(IOException e) {return null;}

		return (new HoldPostConverter().toPosts(streamString.toString()));
	}

	public static boolean isConnected(Context contextToTest)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) contextToTest.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, or when the active network is not
		// connected.
		return (networkInfo != null && networkInfo.isConnected());
	}

	public boolean isSearching()
	{
		return searching;
	}

	public void setSearching(boolean searching)
	{
		this.searching = searching;
	}
}
