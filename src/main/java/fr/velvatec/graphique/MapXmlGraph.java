package fr.velvatec.graphique;

import fr.velvatec.util.xml.MapXml;

/**
 * Classe (singleton) associant les classes du graphique aux noms de leurs éléments XML.
 *
 */
public final class MapXmlGraph extends MapXml {

    private static final MapXml instance = new MapXmlGraph();

    /**
     * Crée la table de correspondance.
     */
    private MapXmlGraph() {
        super();
    }

    static {
        // These calls run in the static initializer after the instance field, so getInstance is
        // not null here.
        getInstance().ajouteMap(AxeH.class, "axeHorizontal");
        getInstance().ajouteMap(AxeV.class, "axeVertical");
        getInstance().ajouteMap(Serie.class, "serie");
        getInstance().ajouteMap(HistoSuperpose.class, "histoSuperpose");
        getInstance().ajouteMap(ITypeDessin.class, "typeDessin");
        getInstance().ajouteMap(GraduationH.class, "graduationHorizontale");
        getInstance().ajouteMap(GraduationV.class, "graduationVerticale");
        getInstance().ajouteMap(JDessinGraphique.class, "dessin");
        getInstance().ajouteMap(JPanneauGraphique.class, "panneau");
        getInstance().ajouteMap(LegendeWidget.class, "legende");
        getInstance().ajouteMap(TitleWidget.class, "titre");
        getInstance().ajouteMap(NuageDePoint.class, "nuage-de-points");
        getInstance().ajouteMap(QuadrillageH.class, "quadrillageHorizontal");
        getInstance().ajouteMap(QuadrillageV.class, "quadrillageVertical");
        getInstance().ajouteMap(Repere.class, "repere");

    }

    /**
     * Retourne l'instance courante permettant d'accÈder ‡ la table de correspondance.
     * 
     * @return l'instance courante.
     */
    public static MapXml getInstance() {
        return instance;
    }
}
