/*
 * Writes graph series to CSV through saveValeursSeries and reads the file back. The first test
 * saves two curves over three steps, and the second saves a point cloud under axis labels. The
 * checks look only at text from the first semicolon on, or skip the first line, so those parts
 * stay unchecked.
 */
package fr.velvatec.graphique;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export of a graph's values to CSV, as the "export values" tool of the results pane does it.
 */
class JPanneauGraphiqueExportTest {

	@Test
	void savesOneRowPerStepWithBothSeries(@TempDir Path pDir) throws Exception {
		JPanneauGraphique graphique = new JPanneauGraphique("test");
		int repere = graphique.ajouteRepere();
		Courbe qobs = new Courbe("Qobs", 0d, 1d);
		Courbe qs = new Courbe("QS", 0d, 1d);
		for (double v : new double[] {1.5, 2.5, Double.NaN}) {
			qobs.ajoute(v);
		}
		for (double v : new double[] {1, 2, 3}) {
			qs.ajoute(v);
		}
		// QS is added first, so the header lists QS before Qobs.
		graphique.ajouterSerie(repere, qs);
		graphique.ajouterSerie(repere, qobs);

		List<Serie> series = new ArrayList<>(graphique.getRepere(repere).getSeries());
		// The name gets .csv appended, and the step range 0 to 2 is inclusive, giving a header
		// plus three rows.
		graphique.saveValeursSeries(pDir.resolve("values").toString(), 0, 2, series);

		List<String> lines = Files.readAllLines(pDir.resolve("values.csv"), StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertEquals(";QS;Qobs", lines.get(0).substring(lines.get(0).indexOf(';')));
		// Curve values are written with five decimals.
		assertEquals(";1.00000;1.50000", lines.get(1).substring(lines.get(1).indexOf(';')));
		// The NaN in Qobs leaves an empty last field.
		assertEquals(";3.00000;", lines.get(3).substring(lines.get(3).indexOf(';')));
	}

	@Test
	void savesAPointSeriesUnderItsOwnHeaderWithXUnrounded(@TempDir Path pDir) throws Exception {
		JPanneauGraphique graphique = new JPanneauGraphique("test");
		int repere = graphique.ajouteRepere();
		graphique.setEtiquette(repere, "Qobs", "QS");
		NuageDePoint calibration = new NuageDePoint("Calibration");
		calibration.ajouterPoint(new PointCourbe(0.25623, 0.25764));
		calibration.ajouterPoint(new PointCourbe(0.2, 0.239643));
		graphique.ajouterSerie(repere, calibration);

		List<Serie> series = new ArrayList<>(graphique.getRepere(repere).getSeries());
		graphique.saveValeursSeries(pDir.resolve("points").toString(), 0, 1, series);

		List<String> lines = Files.readAllLines(pDir.resolve("points.csv"), StandardCharsets.UTF_8);
		// Each point is one row, x then y at six decimals, so 0.25623 becomes 0.256230. The rows
		// sit under the x label set by setEtiquette and the series name.
		assertEquals(List.of("Qobs;Calibration", "0.256230;0.257640", "0.200000;0.239643"), lines.subList(1, lines.size()));
	}
}
