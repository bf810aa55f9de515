package fr.velvatec.util.ihm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe de gestion des internationalisations.
 */
public class Messages {
    
    /** Nom du fichier de messages */
    private static final String BUNDLE_NAME = "fr.velvatec.util.ihm.messages"; //$NON-NLS-1$

    /** Liste des traductions */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    /** Modèle de sélection des références ${clef} vers d'autres messages */
    private static final Pattern REFERENCE_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

    /**
     * Crée une classe vide.
     */
    private Messages() {
    }

    /**
     * Retourne le message associé à la clef fournie.
     * 
     * @param key clef du message à retourner
     * @return le message recherché ou un message par défaut
     */
    public static String getString(final String key) {
        // The bundle is loaded once, when the class initializes.
        try {
            // For example, a = "x ${b}" and b = "y" give "x y".
            String res = RESOURCE_BUNDLE.getString(key);
            // The matcher walks the text as first read; each reference found is replaced
            // everywhere it occurs. The reluctant .*? makes "${a}${b}" two keys.
            final Matcher matcher = REFERENCE_PATTERN.matcher(res);
            while (matcher.find()) {
                // Each ${key} reference is replaced by that message, resolved recursively. A
                // message that refers to itself, directly or through others, never terminates.
                res = res.replace("${" + matcher.group(1) + "}", getString(matcher.group(1)));
            }
            return res;
        } catch (final MissingResourceException e) {
            // A missing key, including one reached through a reference, is returned as !key!
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
