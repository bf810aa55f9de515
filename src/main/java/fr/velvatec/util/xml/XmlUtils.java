package fr.velvatec.util.xml;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.log.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Utilitaires sur les fichiers XML
 *
 */
public class XmlUtils
{
	// éléments XML
	public static final String DOM_POLICE = "police";
	public static final String DOM_COULEUR = "couleur";
	public static final String DOM_STROKE = "stroke";
	
	public static final String DOM_STYLE = "style";
	public static final String DOM_SIZE = "size";
	public static final String DOM_RED = "red";
	public static final String DOM_ALPHA = "alpha";
	public static final String DOM_FONT_NAME = "fontName";
	public static final String DOM_GREEN = "green";
	public static final String DOM_BLUE = "blue";
	private static final String DOM_DASH_PHASE = "dashPhase";
	private static final String DOM_END_CAP = "endCap";
	private static final String DOM_LINE_JOIN = "lineJoin";
	private static final String DOM_LINE_WIDTH = "lineWidth";
	private static final String DOM_MITER_LIMIT = "miterLimit";
	private static final String DOM_DASH_ARRAY = "dashArray";
	
	/**
	 * Donne le noeud frère suivant de type élément portant un nom donné (pour alléger la syntaxe
	 * des requêtes "getNextSibling").
	 * 
	 * @param pNode le noeud initial
	 * @param pNameSuivant nom recherché
	 * 
	 * @return le noeud suivant
	 */
	public static Node getFrereSuivant(Node pNode, String pNameSuivant)
	{
		// Only element siblings with a matching name count; text and comment nodes in between are
		// skipped. Returns null if none follows.
		Node noeud = pNode.getNextSibling(); // on saute l'éventuel noeud texte
		while (noeud != null
				&& ((noeud.getNodeType() != Node.ELEMENT_NODE) || (noeud
						.getNodeType() == Node.ELEMENT_NODE && !noeud
						.getNodeName().equals(pNameSuivant))))
		{
			noeud = noeud.getNextSibling();
		}
		return noeud;
	}

	/**
	 * Donne le noeud fils portant un nom donné et qui ne soit pas un noeud texte
	 * (pour alléger la syntaxe des requêtes <code>getFirstChild</code>).
	 * 
	 * @param pNode le noeud initial
	 * @param pName le nom du noeud fils recherché
	 * 
	 * @return le premier fils du <code>node</code> portant le nom
	 *         <code>name</code> ou <code>null</code> si il n'existe pas.
	 */
	public static Node getFils(Node pNode, String pName)
	{
		// Returns the first element child with the name, searching direct children only, or null.
		Node noeud = pNode.getFirstChild(); // on saute l'éventuel noeud texte
		while (noeud != null && (noeud.getNodeType() != Node.ELEMENT_NODE || !noeud.getNodeName().equals(pName)))
		{
			noeud = noeud.getNextSibling();
		}
		return noeud;
	}
	
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * 
	 * @return valeur de l'attribut (exception si pas de valeur définie)
	 * @throws XmlFormatException si pas de vlaeur
	 */
	public static String getAttributeStringValue(Node pNode, String pName) throws XmlFormatException
	{
		NamedNodeMap attributes = pNode.getAttributes();
		// Presence is checked first so that a node without attributes gives XmlFormatException and
		// not a NullPointerException.
		if (!attributeExists(pNode, pName))
		{			
			throw new XmlFormatException(getError(pNode,"attribut " + pName + " manquant"));
		}
		return attributes.getNamedItem(pName).getNodeValue();
	}

	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pValeurDefaut la valeur par défaut si attribut manquant
	 * 
	 * @return valeur de l'attribut (valeur par défaut si incorrect ou manquant)
	 */
	public static String getAttributeStringValue(Node pNode, String pName, String pValeurDefaut)
	{
		try
		{
			return getAttributeStringValue(pNode, pName);
		}
		catch (XmlFormatException e)
		{
			return pValeurDefaut;
		}
	}

	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pStrings tableau des valeurs authorisées
	 * 
	 * @return valeur de l'attribut (exception si pas de valeur définie)
	 * @throws XmlFormatException si pas de valeur
	 */
	public static Object getAttributeStringValue(Node pNode, String pName, String[] pStrings) throws XmlFormatException
	{
		Object res =getAttributeStringValue(pNode, pName);
		// A present but unlisted value throws too; the comparison is exact and case sensitive.
		List<String> l = Arrays.asList(pStrings);
		if (!l.contains(res))
		{
			throw new XmlFormatException(getError(pNode,"Valeur de l'attribut " + pName
					+ " incorrecte (" + res +") (Valeurs autorisées= " + l));
		}
		return res;
	}
	
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * 
	 * @return valeur de l'attribut (exception si pas de valeur définie)
	 * @throws XmlFormatException si pas de vlaeur
	 */
	public static int getAttributeIntValue(Node pNode, String pName) throws XmlFormatException
	{
		NamedNodeMap attributes = pNode.getAttributes();
		if (!attributeExists(pNode, pName))
		{
			throw new XmlFormatException(getError(pNode, "attribute " + pName + " manquant"));
		}
		final String val = attributes.getNamedItem(pName).getNodeValue();
		try
		{
			// A malformed number is reported with the element name and id through getError.
			return Utilitaire.parseInt(val);
		}
		catch (NumberFormatException ex)
		{
			throw new XmlFormatException(getError(pNode, "attribut '" + pName
					+ "' incorrect (" + val + ") : nombre entier attendu"));
		}
	}
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pValeurDefaut la valeur par défaut si manquant
	 * 
	 * @return valeur de l'attribut (valeur par défaut si incorrecte ou manquante)
	 */
	public static int getAttributeIntValue(Node pNode, String pName, int pValeurDefaut)
	{
		// Missing and malformed values both give the default; the two cases cannot be told apart.
		try
		{
			return getAttributeIntValue(pNode, pName);
		}
		catch (XmlFormatException e)
		{
			return pValeurDefaut;
		}
	}
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * 
	 * @return valeur de l'attribut (exception si pas de valeur définie)
	 * @throws XmlFormatException si pas de vlaeur
	 */
	public static double getAttributeDoubleValue(Node pNode, String pName) throws XmlFormatException
	{
		NamedNodeMap attributes = pNode.getAttributes();
		if (!attributeExists(pNode, pName))
		{
			throw new XmlFormatException(getError(pNode,"attribute " + pName + " manquant"));
		}
		final String val = attributes.getNamedItem(pName).getNodeValue();
		try
		{
			return Utilitaire.parseDouble(val);
		}
		catch (NumberFormatException ex)
		{
			throw new XmlFormatException(getError(pNode,"attribut '" + pName
					+ "' incorrect (" + val + ") : nombre décimal attendu"));
		}
	}
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pValeurDefaut la valeur par défaut si manquant
	 * 
	 * @return valeur de l'attribut (valeur par défaut si manquante)
	 */
	public static double getAttributeDoubleValue(Node pNode, String pName, double pValeurDefaut)
	{
		try
		{
			return getAttributeDoubleValue(pNode, pName);
		}
		catch (XmlFormatException e)
		{
			return pValeurDefaut;
		}
	}
	
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pValeurDefaut la valeur par défaut si manquant
	 * 
	 * @return valeur de l'attribut (valeur par défaut si manquante)
	 */
	public static Double getAttributeDoubleValue(Node pNode, String pName, Double pValeurDefaut)
	{
		try
		{
			return getAttributeDoubleValue(pNode, pName);
		}
		catch (XmlFormatException e)
		{
			return pValeurDefaut;
		}
	}
	
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * 
	 * @return valeur de l'attribut (exception si pas de valeur définie)
	 * @throws XmlFormatException si pas de vlaeur
	 */
	public static boolean getAttributeBooleanValue(Node pNode, String pName) throws XmlFormatException
	{
		NamedNodeMap attributes = pNode.getAttributes();
		if (!attributeExists(pNode, pName))
		{
			throw new XmlFormatException(getError(pNode,"attribute " + pName + " manquant"));
		}
		final String val = attributes.getNamedItem(pName).getNodeValue();
		// Case is ignored here, so "TRUE" is accepted, but any other text throws, unlike
		// Boolean.valueOf.
		if (val.equalsIgnoreCase("true"))
		{
			return true;
		}
		else if (val.equalsIgnoreCase("false"))
		{
			return false;
		}
		else
		{
			throw new XmlFormatException(getError(pNode,"attribut '" + pName
					+ "' incorrect (" + val	+ ") : 'true' ou 'false' attendu"));
		}
	}

	/**
	 * @param pNode le noeud XML en cours de traitement
	 * @param pName nom de l'attribut à chercher
	 * 
	 * @return <code>true</code> si l'attribut existe, <code>false</code> sinon
	 */
	public static boolean attributeExists(Node pNode, String pName)
	{
		NamedNodeMap attributes = pNode.getAttributes();
		// getAttributes returns null for non-element nodes, which is why it is checked.
		return (attributes != null && attributes.getNamedItem(pName) != null);
	}
	
	/**
	 * @param pNode le noeud xml en cours de traitement
	 * @param pName le nom de l'attribut
	 * @param pValeurDefaut la valeur par défaut si manquant
	 * 
	 * @return valeur de l'attribut (valeur par défaut si incorrecte ou manquante)
	 */
	
	public static boolean getAttributeBooleanValue(Node pNode, String pName, boolean pValeurDefaut)
	{
		// Missing and invalid text both give the default.
		try
		{
			return getAttributeBooleanValue(pNode, pName);
		}
		catch (XmlFormatException e)
		{
			return pValeurDefaut;
		}
	}


	/**
	 * Crée une couleur à partir d'un noeud <Couleur/> de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * @return la couleur (alpha = 255 si non précisé, <code>null</code> si
	 *         attributs manquants
	 */
	public static Color getColor(Node pNoeud)
	{
		return getColor(pNoeud, DOM_COULEUR);
	}
	/**
	 * Crée une couleur à partir d'un noeud <Couleur/> de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * @param pDefaultAlpha valeur alpha si non précisé
	 * @return la couleur (alpha = <code>pDefaultAlpha</code> si non précisé,
	 *         <code>null</code> si attributs manquants
	 */
	public static Color getColor(Node pNoeud, int pDefaultAlpha)
	{
		return getColor(pNoeud, DOM_COULEUR, pDefaultAlpha);
	}
	/**
	 * Crée une couleur à partir d'un noeud de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * @param pNodeName nom du noeud
	 * @return la couleur (alpha = 255 si non précisé)
	 */
	public static Color getColor(Node pNoeud, String pNodeName)
	{
		return getColor(pNoeud, pNodeName, 255);
	}
	/**
	 * Crée une couleur à partir d'un noeud de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * @param pNodeName nom du noeud
	 * @param pDefaultAlpha valeur alpha si non précisé
	 * @return la couleur (alpha = <code>pDefaultAlpha</code> si non précisé
	 */
	public static Color getColor(Node pNoeud, String pNodeName, int pDefaultAlpha)
	{
		Node nCol = getFils(pNoeud, pNodeName);
		// A missing child gives opaque black, but a child with no "red" attribute gives null;
		// callers must handle both.
		if (nCol == null)
		{
			return Color.BLACK;
			
		}
		if (!attributeExists(nCol, DOM_RED))
		{
			return null;
		}
		// Green, blue and alpha may each be missing and fall back to defaults; only red has to be
		// present. Values outside 0-255 make the Color constructor throw IllegalArgumentException.
		int red = getAttributeIntValue(nCol, DOM_RED, 0);
		int green = getAttributeIntValue(nCol, DOM_GREEN, 0);
		int blue = getAttributeIntValue(nCol, DOM_BLUE, 0);
		// Alpha defaults to pDefaultAlpha when missing, so colors saved without alpha load as
		// opaque through the 255 overloads.
		int alpha = getAttributeIntValue(nCol, DOM_ALPHA, pDefaultAlpha);
		return new Color(red, green, blue, alpha);
	}
	
	/**
	 * Crée une police à partir d'un noeud <Police/> de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * 
	 * @return police
	 */
	public static Font getPolice(Node pNoeud)
	{
		// A missing police element is logged and replaced by the default font, not reported as an
		// error.
		Node nFont = getFils(pNoeud, DOM_POLICE);
		if (nFont == null)
		{
			Log.getInstance().warn("Elément <" +pNoeud.getNodeName() +"><" + DOM_POLICE +"> absent "
					+ "=> police par défaut");
			return Utilitaire.FONT_DEFAUT;
		}

		// Each missing or invalid attribute falls back to the matching part of the default font on
		// its own.
		int size = getAttributeIntValue(nFont, DOM_SIZE, Utilitaire.FONT_DEFAUT.getSize());
		String fontName = getAttributeStringValue(nFont, DOM_FONT_NAME, Utilitaire.FONT_DEFAUT.getFontName());
		int style = getAttributeIntValue(nFont, DOM_STYLE, Utilitaire.FONT_DEFAUT.getStyle());
		return new Font(fontName, style, size);
	}
	
	/**
	 * Construction une représentation XML de l'object passé en paramètre
	 * dans un fichier XML
	 * 
	 * @param pXmlElement l'objet représenté par le fichier XML (représenté par un noeud
	 * au sein du document XML)
	 * @param pFichier le fichier cible
	 * 
	 * @throws Exception
	 */
	public static void saveXml(IXmlElement pXmlElement, File pFichier) throws Exception
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		builder = dbFactory.newDocumentBuilder();
		Document doc = builder.newDocument();

		// The element is made with doc so that it belongs to that document before it is appended.
		doc.appendChild(pXmlElement.getDomElement(doc));

		saveXml(doc, pFichier);
	}
	
	/**
	 * Construction une représentation XML de l'object passé en paramètre
	 * dans un fichier XML
	 * 
	 * @param pXmlElement l'objet représenté par le fichier XML (représenté par un noeud
	 * au sein du document XML)
	 * @param pFichier le fichier cible
	 * 
	 * @throws Exception
	 */
	public static void saveXml(IExportableElement pXmlElement, File pFichier) throws Exception
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		builder = dbFactory.newDocumentBuilder();
		Document doc = builder.newDocument();

		doc.appendChild(pXmlElement.getExportableElement(doc));

		saveXml(doc, pFichier);
	}
	/**
	 * Sauvegarde un document XML
	 * 
	 * @param pDocument le document XML
	 * @param pFichier le fichier cible
	 * 
	 * @throws Exception
	 */
	public static void saveXml(Document pDocument, File pFichier) throws Exception
	{
		saveXml(pDocument, pFichier, false);
	}

	/**
	 * Sauvegarde un document XML
	 * 
	 * @param pDocument le document XML
	 * @param pFichier le fichier cible
	 * @param pIndenter <code>true</code> si saut de lignes et beautification du XML
	 * @throws Exception
	 */
	public static void saveXml(Document pDocument, File pFichier,
			boolean pIndenter) throws Exception
	{
		// Normalizing merges adjacent text nodes so the output does not depend on how the tree was
		// built.
		pDocument.normalize();
		// Standalone is set so the declaration does not carry standalone="no".
		pDocument.setXmlStandalone(true);

		// Preparation de l'ecriture du document
		final TransformerFactory tFactory = TransformerFactory.newInstance();

		final Transformer transformer = tFactory.newTransformer();
		// The declared encoding must match the UTF-8 writer below, or non-ASCII characters would
		// be written in a different charset than the one declared.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, pIndenter ? "yes" : "no");
		final DOMSource source = new DOMSource(pDocument);
		// The writer is closed only after a successful transform; if transform throws, the file
		// stream stays open and the file may be partly written.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pFichier),
				StandardCharsets.UTF_8);
		final StreamResult result = new StreamResult(writer);

		// Ecriture du document
		transformer.transform(source, result);
		writer.flush();
		writer.close();
	}

	/**
	 * Sauvegarde des propriétés de la police dans un noeud du fichier xml
	 * 
	 * @param pDocument document xml
	 * @param pPolice la police à traiter
	 * 
	 * @return le nouveau noeud
	 */
	public static Node createPoliceNode(Document pDocument, Font pPolice)
	{
		Element ePolice = pDocument.createElement(DOM_POLICE);
		ePolice.setAttribute(DOM_SIZE, String.valueOf(pPolice.getSize()));
		ePolice.setAttribute(DOM_FONT_NAME, pPolice.getFontName());
		// The style int is written as is and read back by getPolice with getAttributeIntValue.
		ePolice.setAttribute(DOM_STYLE, String.valueOf(pPolice.getStyle()));
		return ePolice;
	}
	
	/**
	 * Crée un noeud couleur pour un fichier xml
	 * 
	 * @param pDocument document xml
	 * @param pCouleur la couleur
	 * 
	 * @return l'élement couleur
	 */
	public static Element createColorNode(Document pDocument,
			Color pCouleur)
	{
		return createColorNode(pDocument, pCouleur, DOM_COULEUR);
	}
	
	/**
	 * Crée un noeud couleur pour un fichier xml
	 * 
	 * @param pDocument document xml
	 * @param pCouleur la couleur
	 * @param pNodeName nom du noeud
	 * 
	 * @return l'élement couleur
	 */
	public static Element createColorNode(Document pDocument,
			Color pCouleur, String pNodeName)
	{
		Element eCouleur = pDocument.createElement(pNodeName);
		// A null color still produces an empty element; getColor reads that back as null because
		// "red" is missing.
		if (pCouleur != null)
		{
			eCouleur.setAttribute(DOM_RED, String.valueOf(pCouleur.getRed()));
			eCouleur.setAttribute(DOM_GREEN, String.valueOf(pCouleur.getGreen()));
			eCouleur.setAttribute(DOM_BLUE, String.valueOf(pCouleur.getBlue()));
			eCouleur.setAttribute(DOM_ALPHA, String.valueOf(pCouleur.getAlpha()));
		}
		return eCouleur;
	}

	/**
	 * Crée un noeud stroke pour un fichier xml
	 * 
	 * @param pDocument document xml
	 * @param pStroke le trait
	 * 
	 * @return l'élement stroke
	 */
	public static Element createStrokeNode(Document pDocument,
			BasicStroke pStroke)
	{
		Element eStroke = pDocument.createElement(DOM_STROKE);
		// A null stroke produces an empty element, which getStroke reads back as null because
		// dashPhase is missing.
		if (pStroke != null)
		{
			eStroke.setAttribute(DOM_DASH_PHASE, String.valueOf(pStroke.getDashPhase()));
			eStroke.setAttribute(DOM_END_CAP, String.valueOf(pStroke.getEndCap()));
			eStroke.setAttribute(DOM_LINE_JOIN, String.valueOf(pStroke.getLineJoin()));
			eStroke.setAttribute(DOM_LINE_WIDTH, String.valueOf(pStroke.getLineWidth()));
			eStroke.setAttribute(DOM_MITER_LIMIT, String.valueOf(pStroke.getMiterLimit()));
			if (pStroke.getDashArray() != null)
			{
				// Stored as comma-separated floats with no brackets or spaces, e.g. [4.0, 2.0]
				// becomes "4.0,2.0", which is the form getStroke splits on.
				eStroke.setAttribute(DOM_DASH_ARRAY,
						Arrays.toString(pStroke.getDashArray())
						.replaceAll("\\[", "")
						.replaceAll("\\]", "")
						.replaceAll(", ", ","));
			}
		}
		return eStroke;
	}
	
	/**
	 * Crée un trait à partir d'un noeud <Stroke/> de fichier XML
	 * 
	 * @param pNoeud éléement XML
	 * @return le trait (valeur par défaut si noeud absent, <code>null</code> si
	 *         attributs manquants)
	 */
	public static Stroke getStroke(Node pNoeud)
	{
		Node nStroke = getFils(pNoeud, DOM_STROKE);
		// A missing stroke element gives a default BasicStroke, while an element without dashPhase
		// gives null.
		if (nStroke == null)
		{
			return new BasicStroke();
			
		}
		if (!attributeExists(nStroke, DOM_DASH_PHASE))
		{
			return null;
		}
		// A malformed dashPhase becomes NaN. A lineWidth or miterLimit that is missing or bad
		// becomes 0; miterLimit 0 with a miter join makes the BasicStroke constructor throw
		// IllegalArgumentException.
		float dashPhase = (float)getAttributeDoubleValue(nStroke, DOM_DASH_PHASE, Double.NaN);
		int endCap = getAttributeIntValue(nStroke, DOM_END_CAP, 0);
		int lineJoin = getAttributeIntValue(nStroke, DOM_LINE_JOIN, 0);
		float lineWidth = (float)getAttributeDoubleValue(nStroke, DOM_LINE_WIDTH, 0.0);
		float miterLimit = (float)getAttributeDoubleValue(nStroke, DOM_MITER_LIMIT, 0.0);
		float[] dashArray;
		if (!attributeExists(nStroke, DOM_DASH_ARRAY))
		{
			dashArray = null;
		}
		else
		{
			// la chaine de caractères représentant le dashArray est formée de valeurs
			// décimales séparées par des ","
			String[] tab = getAttributeStringValue(nStroke, DOM_DASH_ARRAY, "").split(",");
			dashArray = new float[tab.length];
			int i =0;
			for (String s : tab)
			{
				// Float.parseFloat failures are not caught here and reach the caller as unchecked
				// exceptions.
				dashArray[i++] = Float.parseFloat(s);
			}
		}
		return new BasicStroke(lineWidth, endCap, lineJoin, miterLimit, dashArray,
				dashPhase);
	}
	
	/**
	 * Générer une chaine d'erreur standardisée
	 * 
	 * @param pNoeud le noeud concerné
	 * @param pMessage le complément du message
	 * 
	 * @return le message d'erreur
	 */
	public static String getError(Node pNoeud, String pMessage)
	{
		NamedNodeMap attributes = pNoeud.getAttributes();
		final StringBuilder sb = new StringBuilder(1024);
		// Every message begins with "[WARNING]", including those that are thrown as exceptions.
		sb.append("[WARNING] - ").append("Elément ").append(pNoeud.getNodeName());
		// The id is added only when the node has an "id" attribute, to help locate the element.
		if (attributes != null && attributes.getNamedItem(Constants.DOM_ID) != null)
		{
			sb.append(" d'ID ").append(attributes.getNamedItem(Constants.DOM_ID).getNodeValue());
		}
		sb.append(" : ").append(pMessage);
		return sb.toString();
	}
	
	/**
	 * Ajoute un noeud à une document XML
	 * 
	 * @param pDoc le document
	 * @param pParent le noeud parent
	 * @param pNodeName le nom du noeud à ajouter
	 * @param pText le texte à afficher dans le noeud
	 * @param pAttributes la description des attributs (du type "a1=x;a2=y..." ou null)
	 * @return le noeud ajouté
	 */
	public static Element appendChild(Document pDoc, Node pParent, String pNodeName, String pText,
			String pAttributes)
	{
		final Element elt =pDoc.createElement(pNodeName);
		// The element is attached before it is filled, so the parent gets it even if attribute
		// parsing below throws.
		pParent.appendChild(elt);
		if (pText != null)
		{
			elt.appendChild(pDoc.createTextNode(pText));
		}
		if (pAttributes != null)
		{
			for (String s : pAttributes.split(";"))
			{
				// Each pair must hold an "="; "a=" or "a" alone gives an array of length 1, and
				// tab[1] throws ArrayIndexOutOfBoundsException. Text after a second "=" is
				// dropped, e.g. "a=b=c" sets a to "b".
				final String[] tab = s.split("=");
				elt.setAttribute(tab[0], tab[1]);
			}
		}
		
		return elt;
	}
	
	/**
	 * Ajoute un noeud à une document XML
	 * 
	 * @param pDoc le document
	 * @param pParent le noeud parent
	 * @param pNodeName le nom du noeud à ajouter
	 * @param pText le texte à afficher dans le noeud
	 * @return le noeud ajouté
	 */
	public static Element appendChild(Document pDoc, Node pParent, String pNodeName, String pText)
	{
		return appendChild(pDoc, pParent, pNodeName, pText, null);
	}
	
	/**
	 * Ajoute un noeud vide à une document XML
	 * 
	 * @param pDoc le document
	 * @param pParent le noeud parent
	 * @param pNodeName le nom du noeud à ajouter
	 * @return le noeud ajouté
	 */
	public static Element appendChild(Document pDoc, Node pParent, String pNodeName)
	{
		return appendChild(pDoc, pParent, pNodeName, null, null);
	}

}
