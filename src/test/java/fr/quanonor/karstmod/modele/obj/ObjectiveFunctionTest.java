/*
 * Checks the objective criteria on a six-step series scored only over steps 1 to 4, and that
 * merging per-task result lists keeps every value, in merge order.
 */
package fr.quanonor.karstmod.modele.obj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.run.model.RunResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectiveFunctionTest {

	// only steps 1-4 are scored; the others would spoil every criterion
	private static final double[] OBS = {9, 1, 2, 3, 4, 9};
	/**
	 * Within steps 1 to 4 only one value differs, 5 against 4, so the squared error sum is 1 and
	 * the absolute error sum is 1.
	 */
	private static final double[] SIM = {0, 1, 2, 3, 5, 0};
	private static final List<StageBounds> STAGE = List.of(new StageBounds(1, 4));

	@Test
	void criteriaOnAKnownSeries() {
		GlobalObjectiveFunction nseKge = new GlobalObjectiveFunction(descriptor(NSE.class, null), descriptor(KGE.class, null), 0.5);
		nseKge.init(OBS, STAGE, 10, -Double.MAX_VALUE, 0);
		WobjResult result = nseKge.compute(new RunResult(SIM, null, null));
		// NSE = 1 - 1 / 5; KGE: r = 0.983, alpha = 1.323, beta = 1.1
		assertEquals(0.8, result.getObj1(), 1e-12);
		assertEquals(0.6615510156586172, result.getObj2(), 1e-12);
		// With weight 0.5 the result is the weighted sum of both criteria.
		assertEquals(0.5 * 0.8 + 0.5 * 0.6615510156586172, result.getRes(), 1e-12);

		// VE on observed values strictly above 1.5 only: 1 - 1 / (2 + 3 + 4)
		GlobalObjectiveFunction ve = new GlobalObjectiveFunction(descriptor(VE.class, 1.5), descriptor(NSE.class, null), 1);
		ve.init(OBS, STAGE, 10, -Double.MAX_VALUE, 0);
		// Weight 1 leaves the second criterion out, so the result is VE alone.
		assertEquals(1 - 1 / 9., ve.compute(new RunResult(SIM, null, null)).getRes(), 1e-12);
	}

	@Test
	void mergeKeepsEveryTasksResults() {
		WobjResultList task1 = new WobjResultList(3, true);
		task1.addValue(0.1);
		task1.addObjValues(1, 2);
		WobjResultList task2 = new WobjResultList(3, true);
		task2.addValue(0.2);
		task2.addValue(0.3);
		task2.addObjValues(3, 4);
		task2.addObjValues(5, 6);

		// Room for six values but only three are added; the checks below read just the first three
		// slots.
		WobjResultList all = new WobjResultList(6, true);
		all.merge(task1);
		all.merge(task2);

		// Task 1's value comes before task 2's two values, in the order the merges were made.
		assertArrayEquals(new double[] {0.1, 0.2, 0.3}, Arrays.copyOf(all.getValues(), 3));
		assertArrayEquals(new double[] {1, 3, 5}, Arrays.copyOf(all.getObj1Values(), 3));
		assertArrayEquals(new double[] {2, 4, 6}, Arrays.copyOf(all.getObj2Values(), 3));
	}

	private static ObjectiveFunctionDescriptor descriptor(Class<? extends AbstractObjectiveFunction> pFunction, Double pLow) {
		return new ObjectiveFunctionDescriptor(pLow, null, pFunction, "Q", WobjDataConverter.IDENTITY);
	}
}
