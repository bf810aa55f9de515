package fr.velvatec.util.commun;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * 
 * Classe utilitaire regroupant plusieurs methodes static.
 *
 */
public class Utilitaire
{
	/** Constante LOG 10 */
	public static final double LOG_10         = Math.log(10.0);

	/** Font Plain 8. */
	public static final Font   FONT_PLAIN_8   = new Font("", Font.PLAIN, 8);
	/** Font Plain 9. */
	public static final Font   FONT_PLAIN_9   = new Font("", Font.PLAIN, 9);
	/** Font Plain 10. */
	public static final Font   FONT_PLAIN_10  = new Font("", Font.PLAIN, 10);
	/** Font Plain 11. */
	public static final Font   FONT_PLAIN_11  = new Font("", Font.PLAIN, 11);
	/** Font Plain 12. */
	public static final Font   FONT_PLAIN_12  = new Font("", Font.PLAIN, 12);
	/** Font Bold 10. */
	public static final Font   FONT_BOLD_10   = new Font("", Font.BOLD, 10);
	/** Font Bold 11. */
	public static final Font   FONT_BOLD_11   = new Font("", Font.BOLD, 11);
	/** Font Bold 12. */
	public static final Font   FONT_BOLD_12   = new Font("", Font.BOLD, 12);
	/** Font Defaut. */
	public static final Font   FONT_DEFAUT    = FONT_PLAIN_11;

	/** Operating system. */
	private static final String     OS        = System.getProperty("os.name")
		.toLowerCase();

	/**
	 * Stays null until initRand is called; alea(double) throws a NullPointerException before that.
	 */
	private static Random           rand;

	/**
	 * Initialisation aleatoire.
	 * 
	 * @param r
	 */
	public static void initRand (final long r)
	{
		rand = new Random(r);
	}

	/**
	 * Genere une valeur aleatoire dans l intervalle.
	 *
	 * @param min
	 * @param max
	 * @return le double
	 */
	public static double alea (final double min, final double max)
	{
		// Result rounded to 3 decimals, e.g. 0.123456 -> 0.123. Can equal max after rounding.
		return Math.round(1000. * (Math.random() * (max - min) + min)) / 1000.;
	}

	/**
	 *
	 * @param r
	 * @param min
	 * @param max
	 * @return le double
	 */
	public static double alea (final Random r, final double min, final double max)
	{
		return Math.round(1000. * (r.nextDouble() * (max - min) + min)) / 1000.;
	}

	/**
	 * Genere la valeur aleatoire passee en entree a signe aleatoire.
	 *
	 * @param val
	 * @return le double
	 */
	public static double alea (final double val)
	{
		return rand.nextFloat() < 0.5 ? -val : val;
	}

	/**
	 * Retourne sous forme de chaine le nombre passe en param avec nbChiffresSignificatifs signifas.
	 *
	 * @param pValeur
	 * @param nbChiffresSignificatifs
	 * @return la valeur chaine
	 */
	public static String valeurChaine (double pValeur, final int nbChiffresSignificatifs)
	{
		int e;
		if (Double.isNaN(pValeur))
			return "NaN";
		if (Double.isInfinite(pValeur))
			return "\u221E";
		if (pValeur == 0.)
			return "0";
		// Whole values below 1e7 are printed with no decimals, e.g. 42.0 -> "42".
		if ((long) pValeur == pValeur && Math.abs(pValeur) < 1e7)
			return Long.toString((long) pValeur);
		// Example: 0.123456 with 3 digits gives pow 1000 and a rounded value of 0.123, cut to at
		// most 5 characters, so "0.123".
		if (pValeur < 1 && pValeur >= 0.01)
		{
			double pow = Math.pow(10, nbChiffresSignificatifs);
			String mantisse = String.valueOf(Math.round(pValeur * pow) / pow);
			return mantisse.substring(0, Math.min(mantisse.length(), nbChiffresSignificatifs + (pValeur < 0 ? 3 : 2)));
		}

		// The exponent is taken from the absolute value, so negative values are scaled like
		// positive ones. Exponents from 0 to 3 are also forced to 0, so no E suffix is shown.
		e = (int) (Math.log(Math.abs(pValeur)) / LOG_10);
		// Truncation goes toward zero, so for values below 1 one is subtracted, e.g. 0.005: log10
		// = -2.3, cast to -2, then -3.
		if (e < 0)
			e--;
		else if (e < 4)
			e = 0;
		pValeur *= Math.pow(10, -e);
		double pow = Math.pow(10, nbChiffresSignificatifs);
		String mant = String.valueOf(Math.round(pValeur * pow) / pow);
		// Example: 12345.6 with 2 digits gives e=4, mantissa 1.23456 rounded to 1.23, so the
		// result is "1.23E4".
		return mant.substring(0, Math.min(mant.length(), nbChiffresSignificatifs + (pValeur < 0 ? 3 : 2))) + (e != 0 ? "E" + e : "");
	}

	/**
	 * Normalise un array de double a 1, sauf si c est un array a 0.
	 * 
	 * @param t
	 */
	public static void normaliser (final double[] t)
	{
		// Uses the largest absolute value, so the result lies in [-1, 1]. An all-zero or empty
		// array is left as it is.
		double max = 0;
		for (int i = t.length - 1; i >= 0; i--)
		{
			max = Math.max(Math.abs(t[i]), max);
		}
		if (max == 0)
			return;
		for (int i = t.length - 1; i >= 0; i--)
			t[i] /= max;
	}

	/**
	 * Suppression Récursive d'un répertoire (le fichier doit être un répertoire).
	 * 
	 * @param pDir
	 *            le répertoire à supprimer.
	 * @return résultat de la suppression.
	 */
	public static boolean supprimeDirNonVide (final File pDir)
	{
		if (pDir == null)
			return true;
		if (!pDir.exists())
			return true;
		File[] fichiers = pDir.listFiles();
		// listFiles returns null for a plain file or an I/O error; both are reported as success
		// without deleting anything.
		if (fichiers == null)
			return true;
		for (int i = fichiers.length - 1; i >= 0; i--)
			if (fichiers[i].isDirectory())
			{
				if (!supprimeDirNonVide(fichiers[i]))
					return false;
			}
			else
			{
				if (!fichiers[i].delete())
					return false;
			}
		pDir.delete();
		// Success is judged on whether the directory still exists, not on the return value of
		// delete().
		return !pDir.exists();
	}

	/**
	 * Methode permettant la copie d'un fichier source vers un fichier destination.
	 * 
	 * @param source
	 *            le fichier source.
	 * @param destination
	 *            le fichier de destination.
	 * @return le boolean
	 */
	public static boolean copier (final File source, final File destination)
	{
		FileInputStream sourceFile = null;
		FileOutputStream destinationFile = null;
		boolean resultat = false;
		try
		{
			// createNewFile throws if the parent folder is missing, which ends in false.
			destination.createNewFile();
			sourceFile = new FileInputStream(source);
			destinationFile = new FileOutputStream(destination);
			// The buffer is capped at 1 MiB; an empty source gives a zero-length buffer, read
			// returns 0, and the loop stops with an empty copy.
			byte buffer[] = new byte[(int) Math.min(source.length(), (1 << 20))];
			int nbLecture;
			while ((nbLecture = sourceFile.read(buffer)) > 0)
				destinationFile.write(buffer, 0, nbLecture);
			resultat = true;
		}
		catch (IOException e)
		{}
		finally
		{
			try
			{
				// If opening a stream failed, its variable is null and the NullPointerException is
				// swallowed by the catch.
				sourceFile.close();
			}
			catch (Exception e)
			{}
			try
			{
				destinationFile.close();
			}
			catch (Exception e)
			{}
		}

		return resultat;
	}

	/**
	 * @param pSource
	 * @param pCible
	 * @return le boolean
	 */
	public static boolean copierRecursif (final File pSource, final File pCible)
	{
		if (!pCible.exists())
		{
			if (!pCible.mkdir()) return false;
		}
		else if (!pCible.isDirectory())
			return false;

		// A source that is not a directory gives null and counts as success, with only the target
		// folder created.
		List<File> fichiers = listeFiles(pSource, true);
		if (fichiers == null) return true;

		String repSource = pSource.getAbsolutePath() + System.getProperty("file.separator");
		String repCible = pCible.getAbsolutePath() + System.getProperty("file.separator");

		for (File f : fichiers)
		{
			// The target path is the source path with the source root prefix replaced by the
			// target root.
			File dest = new File(repCible + f.getAbsolutePath().substring(repSource.length()));

			if (!dest.getParentFile().exists()
				&& !dest.getParentFile()
					.mkdirs()) return false;

			if (!copier(f, dest)) return false;
		}

		return true;
	}

	/**
	 * Retourne la liste des fichiers/repertoires contenus dans pDir. Les sous-repertoires ne sont pas listes dans le cas d'un appel non recursif.<br>
	 * Si pDir n'est pas un repertoire, la methode retourne null.
	 * 
	 * @param pDir
	 * @param pRecursif
	 * @return la liste des fichiers
	 */
	public static List<File> listeFiles (final File pDir, final boolean pRecursif)
	{
		if (!pDir.isDirectory())
			return null;

		final List<File> liste = new ArrayList<>();

		// The filter returns false for every file and is used only to fill the list; subfolders
		// are flattened into it when recursive.
		pDir.listFiles(pFile ->
		{
			if (pFile.isDirectory() && pRecursif)
			{
				List<File> lst = listeFiles(pFile, pRecursif);
				if (lst != null)
					liste.addAll(lst);
			}
			else
			{
				liste.add(pFile);
			}
			return false;
		});

		return liste;
	}

	/**
	 * Methode permettant la sauvegarde d'un composant sous la forme d'une image
	 * 
	 * @param pFormat
	 * @param pComposant
	 *            le composant à sauver.
	 * @param pFichier
	 *            le fichier de sauvegarde.
	 * @throws IOException
	 */
	public static void saveImage (final String pFormat, final Component pComposant, final File pFichier) throws IOException
	{
		BufferedImage img = new BufferedImage(pComposant.getWidth(), pComposant.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics gr = img.createGraphics();
		pComposant.paint(gr);
		gr.dispose();
		// ecriture de l image
		ImageIO.write(img, pFormat, pFichier);
	}

	/**
	 * Methode permettant la sauvegarde d'un fichier.
	 * 
	 * @param pNomFic
	 *            le fichier à sauver.
	 * @param pChaine
	 *            la chaine à écrire dans le fichier.
	 * @param pEncoding
	 *            encoding.
	 * @throws IOException
	 */
	public static void saveEncode (final String pNomFic, final String pChaine, final String pEncoding) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(pNomFic);
		FileChannel channelOut = fos.getChannel();
		CharsetEncoder encoder = Charset.forName(pEncoding)
			.newEncoder();
		channelOut.write(encoder.encode(CharBuffer.wrap(pChaine)));
		channelOut.close();
		fos.flush();
		fos.close();
	}

	/**
	 * @param couleur
	 * @return la chaine de car
	 */
	public static String colorToHtmlColor (final Color couleur)
	{
		// Alpha is ignored. Example: Color(255,10,0) -> "#FF0A00".
		return ("#" + toHexStringSur2(couleur.getRed()) + toHexStringSur2(couleur.getGreen()) + toHexStringSur2(couleur.getBlue()))
			.toUpperCase();
	}

	private static String toHexStringSur2 (final int val)
	{
		String res = Integer.toHexString(val);
		return res.length() >= 2 ? res : "0" + res;
	}

	/**
	 * Retourne le chemin relatif du Fichier pFichier par rapport au répertoire pRacine. Le chemin est supposé être un chemin commun aux deux fichiers. Lorsque le
	 * chemin n existe pas la methode <b>cheminRelatif(File, File, boolean)</b> doit être utilisée. Retourne <code>null</code> si pFichier ou pRacine n'existe pas ou
	 * encore pRacine n'est pas un répertoire ou si le chemin relatif est incorrect et que l'on souhaite vérifier qu'il reflete la réalité.
	 * 
	 * @param pRacine
	 * @param pFichier
	 * @return le chemin.
	 */
	public static String cheminRelatif (final File pRacine, final File pFichier)
	{
		return cheminRelatif(pRacine, pFichier, true);
	}

	/**
	 * Retourne le chemin relatif du Fichier pFichier par rapport au répertoire pRacine. Retourne <code>null</code> si pFichier (si MustExists est à true) ou
	 * pRacine n'existe pas ou encore pRacine n'est pas un répertoire et si le chemin relatif est incorrect si MustExists vaut true.
	 * 
	 * @param pRacine
	 * @param pFichier
	 * @param pMustExists
	 *            si <code>true</code> le chemin est vérifié.
	 * @return le chemin.
	 */
	public static String cheminRelatif (final File pRacine, final File pFichier, final boolean pMustExists)
	{
		if ((pMustExists && !pFichier.exists()) || !pRacine.exists() || !pRacine.isDirectory()) return null;

		String[] racinelist, ficList;

		try
		{
			racinelist = pRacine.getCanonicalPath().replace(File.separatorChar, '/').split("/");
			ficList = pFichier.getCanonicalPath().replace(File.separatorChar, '/').split("/");

			StringBuilder chemin = new StringBuilder();
			int iRacine, iFichier;
			// Skips the leading path elements both paths share.
			for (iRacine = iFichier = 0; iRacine < racinelist.length && iFichier < ficList.length
				&& racinelist[iRacine].equals(ficList[iFichier]); iRacine++, iFichier++);

			// Each remaining root element adds one "..", e.g. root /a/b, file /a/c/f -> "../c/f".
			for (; iRacine < racinelist.length; iRacine++)
				chemin.append("..").append(File.separator);

			for (; iFichier < ficList.length - 1; iFichier++)
				chemin.append(ficList[iFichier]).append(File.separator);

			if (iFichier < ficList.length) chemin.append(ficList[ficList.length - 1]);

			// suppression du séparateur feuille dans le cas d'un repertoire reference
			if (chemin.toString().endsWith(File.separator))
				chemin.deleteCharAt(chemin.length() - 1);

			// joue le role de fichier.exists()
			if (pMustExists && pFichier.exists() != (new File(pRacine + File.separator + chemin)).exists()) return null;

			return chemin.toString();
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/**
	 * Retourne <code>true</code> si le chemin est descendant (fils direct ou niveau inferieur) de repertoire de base.
	 * 
	 * @param pRepBase
	 * @param pFichier
	 * @return si c'est ok.
	 */
	public static boolean fils (final File pRepBase, final File pFichier)
	{
		// The prefix test includes the separator, so siblings such as /data2 for /data are
		// rejected, and the same path gives false.
		if (pRepBase != null && pFichier != null && !pRepBase.equals(pFichier))
		{
			String repBase = pRepBase.getAbsolutePath();
			String chemin = pFichier.getAbsolutePath();

			return chemin.startsWith(repBase.endsWith(File.separator) ? repBase : repBase + File.separator);
		}
		else
			return false;
	}

	/**
	 * Retourne le double representee par pChaine, retourne 0. si "" et une exception si null. Reconnaît les "," comme séparateur de décimales.
	 *
	 * @param pChaine
	 * @return double.
	 */
	public static double parseDouble (String pChaine)
	{
		if (pChaine == null)
			throw new NumberFormatException("Null value");
		pChaine = pChaine.trim();
		if (pChaine.length() == 0) return 0.;
		// A lone "+" is kept as it is, so parsing it throws.
		if (pChaine.startsWith("+") && pChaine.length() > 1)
			pChaine = pChaine.substring(1);
		return Double.parseDouble(pChaine.replace(',', '.'));
	}

	/**
	 * Retourne le double pChaine, retourne 0. si "" et pValeurDefaut si pChaine est null ou n'est pas parsable. Reconnaît les "," comme séparateur de décimales
	 * 
	 * @param pChaine
	 * @param pValeurDefaut
	 * @return le double.
	 */
	public static double parseDouble (String pChaine, final double pValeurDefaut)
	{
		if (pChaine == null) return pValeurDefaut;
		pChaine = pChaine.trim();
		if (pChaine.length() == 0) return 0.;
		if (pChaine.startsWith("+") && pChaine.length() > 1) pChaine = pChaine.substring(1);
		try
		{
			return Double.parseDouble(pChaine.replace(',', '.'));
		}
		catch (NumberFormatException ex)
		{
			return pValeurDefaut;
		}
	}

	/**
	 * Retourne le entier representee par pChaine, retourne 0 si "" et une exception si null. Une exception est déclenchée si pChaine n'est pas null ou "" mais ne
	 * peut être parsée.
	 * 
	 * @param pChaine
	 * @return l'entier
	 */
	public static int parseInt (String pChaine)
	{
		if (pChaine == null)
			throw new NumberFormatException("Null value");
		pChaine = pChaine.trim();
		if (pChaine.length() == 0) return 0;
		if (pChaine.startsWith("+") && pChaine.length() > 1) pChaine = pChaine.substring(1);
		return Integer.parseInt(pChaine);
	}

	/**
	 * Retourne le boolean representee par pChaine, retourne false si "" et une exception si null. Retourne true uniquement si pChaine vaut "true" (sans tenir
	 * compte de la casse).
	 * 
	 * @param pChaine
	 * @return le boolean.
	 */
	public static boolean parseBoolean (String pChaine)
	{
		if (pChaine == null)
			throw new NumberFormatException("Null value");
		pChaine = pChaine.trim();
		if (pChaine.length() == 0) return false;
		return pChaine.equalsIgnoreCase("true");
	}

	/**
	 * Retourne le entier pChaine, retourne 0 si "" et pValeurDefaut si null. Retourne pValeurDefaut si pChaine n'est pas "" mais ne peut être parsé.
	 * 
	 * @param pChaine
	 * @param pValeurDefaut
	 * @return l'entier.
	 */
	public static int parseInt (String pChaine, final int pValeurDefaut)
	{
		if (pChaine == null) return pValeurDefaut;
		pChaine = pChaine.trim();
		if (pChaine.length() == 0) return 0;
		if (pChaine.startsWith("+") && pChaine.length() > 1) pChaine = pChaine.substring(1);
		try
		{
			return Integer.parseInt(pChaine);
		}
		catch (NumberFormatException ex)
		{
			return pValeurDefaut;
		}
	}

	/**
	 * Retourne le log base 10. Cette methode ne fait pas de test sur l'argument.
	 * 
	 * @param x
	 * @return le log10.
	 */
	public static double log10 (final double x)
	{
		return Math.log(x) / LOG_10;
	}

	/**
	 * Retourne la valeur minimum du tableau de double passe en entree.
	 *
	 * @param pTableau
	 * @return le double
	 */
	public static double getMin (final double[] pTableau)
	{
		// An empty array throws ArrayIndexOutOfBoundsException.
		double res = pTableau[0];
		for (int i = 1; i < pTableau.length; i++)
		{
			res = Math.min(res, pTableau[i]);
		}
		return res;
	}

	/**
	 * Retourne la valeur maximum du tableau de double passe en entree.
	 *
	 * @param pTableau
	 * @return le double
	 */
	public static double getMax (final double[] pTableau)
	{
		double res = pTableau[0];
		for (int i = 1; i < pTableau.length; i++)
		{
			res = Math.max(res, pTableau[i]);
		}
		return res;
	}

	/**
	 * Retourne la date GMT.
	 *
	 * @return une date
	 */
	public static Date getDateGMT ()
	{
		Calendar calGMT = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		// Shifts the instant by the local offset so that local formatting shows the UTC wall
		// clock; the Date no longer holds the true instant.
		return new Date(calGMT.getTimeInMillis() - tz.getOffset(calGMT.getTime()
			.getTime()));
	}

	/**
	 * Retourne un string a partir du tableau de double. Retourne pDebut + "a" + pSeparateur + ... + "z" + pFin.
	 * 
	 * @param pTableau
	 * @param pSeparateur
	 * @param pDebut
	 * @param pFin
	 * @return une chaine de caractere.
	 */
	public static String toString (final double[] pTableau, final String pSeparateur, final String pDebut, final String pFin)
	{
		return toString(pTableau, pSeparateur, pDebut, pFin, pTableau.length);
	}

	/**
	 * Retourne un string a partir du tableau de double limité à pNbElements. Retourne pDebut + "a" + pSeparateur + ... + "z" + pFin.
	 * 
	 * @param pTableau
	 * @param pSeparateur
	 * @param pDebut
	 * @param pFin
	 * @param pNbElements
	 * @return une chaine de caractere.
	 */
	public static String toString (final double[] pTableau, final String pSeparateur, final String pDebut, final String pFin, final int pNbElements)
	{

		// pNbElements may be smaller than the array; a larger value throws.
		StringBuilder s = new StringBuilder(20 + 30 * pTableau.length);
		s.append(pDebut);
		for (int i = 0; i < pNbElements - 1; i++)
			s.append(pTableau[i]).append(pSeparateur);
		if (pNbElements > 0)
			s.append(pTableau[pNbElements - 1]);
		s.append(pFin);

		return s.toString();
	}

	/**
	 * Ouvre l'adresse URL passee en entree dans un navigateur.
	 * 
	 * @param pUrl
	 */
	public static void openURL (final String pUrl)
	{
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				Runtime.getRuntime().exec(new String[]{"open", pUrl});
			}
			else if (osName.startsWith("Windows"))
			{
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "\"" + pUrl + "\"");
			}
			else
			{ // assume Unix or Linux
				String[] browsers =

				{
					"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"
				};

				String browser = null;

				for (int count = 0; count < browsers.length && browser == null; count++)
				{
					// Tries each browser in order with "which" and keeps the first one whose exit
					// code is 0.
					if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0)
					{
						browser = browsers[count];
					}
				}
				if (browser == null)
				{
					throw new Exception("Could not find web browser");
				}
				else
				{
					Runtime.getRuntime().exec(new String[]{browser, pUrl});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ouvre un document dans l'application native associee au type de fichier.
	 *
	 * @param pFichier
	 *            à ouvrir.
	 */
	public static void openDocument (final String pFichier)
	{
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				Runtime.getRuntime().exec(new String[]{"open", pFichier});
			}
			else if (osName.startsWith("Windows"))
			{
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "\"" + pFichier + "\"");
			}
			else
			{ // assume Unix or Linux
				Runtime.getRuntime().exec(new String[]{"xdg-open", pFichier});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean isWindows ()
	{

		// The substring test on the lower-case OS name also matches names such as "darwin", since
		// they contain "win".
		return (OS.indexOf("win") >= 0);

	}

	public static boolean isMac ()
	{

		return (OS.indexOf("mac") >= 0);

	}

	public static boolean isUnix ()
	{

		return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0);

	}

	public static boolean isSolaris ()
	{

		return (OS.indexOf("sunos") >= 0);

	}

	/**
	 * Transforme un string constitué de nombres séparés par pSeparator en un vecteur. Les ',' sont reconnues comme séparateur de décimales.
	 */
	public static double[] stringToDoubleArray (final String pString, final String pSeparator) throws NumberFormatException
	{
		if (pString.isEmpty()) return new double[0];
		// The separator is a regular expression, so "." or "|" must be escaped.
		String[] sTab = pString.split(pSeparator);
		double[] res = new double[sTab.length];
		int i = 0;
		for (String s : sTab)
		{
			res[i++] = Double.parseDouble(s.replace(',', '.'));
		}
		return res;
	}

	/**
	 * @param pValue
	 * @return la valeur formatee
	 */
	public static String format (final double pValue)
	{
		if (pValue == 0.) return "0";
		// Values of absolute size below 0.1 use scientific notation, e.g. 0.05 -> "5.000000E-02",
		// in the default locale.
		if (Math.abs(pValue) < 0.1) return String.format("%E", pValue);
		return String.format("%f", pValue);
	}
	
	public static String readFully(InputStream in) throws IOException
	{
		StringWriter sw = new StringWriter();

		byte[] b = new byte[1024 * 1024];
		int len;

		while ((len = in.read(b)) >= 0)
		{
			// Each block is decoded with the default charset, so a multibyte character cut at a
			// buffer boundary is decoded wrongly.
			sw.write(new String(b, 0, len));
		}
		in.close();

		return sw.toString();
	}
}
