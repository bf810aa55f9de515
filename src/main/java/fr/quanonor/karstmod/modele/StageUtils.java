/*
 * Works on lists of StageBounds, each read through getDebut and getFin as an inclusive integer
 * range. parse turns semicolon-separated text into stages and format writes them back. merge and
 * computeStages join overlapping neighbours, and computeStages then cuts every calibration range
 * out of the validation ranges. beginningOf and endOf report the smallest start and the largest
 * end, and all list changes are made in place on the caller's list.
 */
package fr.quanonor.karstmod.modele;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.ObservableList;

public class StageUtils
{

    public StageUtils()
    {
    }

    /**
     * Merges overlapping stages in both lists, then cuts the calibration stages out of the validation stages.
     */
    public static void computeStages(List<StageBounds> pCalibration, List<StageBounds> pValidation)
    {
        // When either list is null both are left untouched, so a null validation list also leaves
        // calibration unmerged.
        if(pValidation == null || pCalibration == null)
            return;
        // Nothing is sorted here, so only overlapping neighbours merge and the lists are expected
        // to be ordered by start already. Walking backwards lets a merged stage be compared again
        // with the one before it: [1-5],[4-8],[7-10] becomes [4-10] at i=1, then [1-10] at i=0.
        for(int i = pCalibration.size() - 2; i >= 0; i--)
        {
            StageBounds periode  = pCalibration.get(i);
            StageBounds periodeSuivante = pCalibration.get(i + 1);
            if(periodeSuivante.getDebut() <= periode.getFin())
            {
                pCalibration.remove(i + 1);
                pCalibration.set(i, new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
            }
        }

        for(int i = pValidation.size() - 2; i >= 0; i--)
        {
            StageBounds periode = pValidation.get(i);
            StageBounds periodeSuivante = pValidation.get(i + 1);
            if(periodeSuivante.getDebut() <= periode.getFin())
            {
                pValidation.remove(i + 1);
                pValidation.set(i, new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
            }
        }

        // vMin and vMax follow the current validation stage as it is trimmed, so each later
        // calibration stage is compared with its new bounds.
        for(int i = 0; i < pValidation.size(); i++)
        {
            int vMin = pValidation.get(i).getDebut();
            int vMax = pValidation.get(i).getFin();
            for(int j = 0; j < pCalibration.size(); j++)
            {
                int cMin = pCalibration.get(j).getDebut();
                int cMax = pCalibration.get(j).getFin();
                // Calibration strictly inside: validation [1-20] with calibration [5-8] becomes
                // [1-4] and [9-20]; the inner loop goes on with [1-4], and [9-20] is handled when
                // the outer loop reaches i+1.
                if(vMin < cMin && cMin < vMax && vMin < cMax && cMax < vMax)
                {
                    StageBounds periode = new StageBounds(vMin, cMin - 1);
                    pValidation.set(i, periode);
                    periode = new StageBounds(cMax + 1, vMax);
                    pValidation.add(i + 1, periode);
                    vMax = pValidation.get(i).getFin();
                    continue;
                }
                // Fully covered: the stage is removed and i steps back so the element shifted into
                // slot i is not skipped.
                if(cMin <= vMin && cMax >= vMax)
                {
                    pValidation.remove(i);
                    i--;
                    break;
                }
                // Calibration covers the start: [1-10] against [0-4] keeps [5-10].
                if(cMin <= vMin && vMin <= cMax && cMax < vMax)
                {
                    vMin = cMax + 1;
                    StageBounds periode = new StageBounds(cMax + 1, vMax);
                    pValidation.set(i, periode);
                    continue;
                }
                // Calibration covers the end: [1-10] against [6-12] keeps [1-5].
                if(vMin < cMin && cMin <= vMax && vMax <= cMax)
                {
                    vMax = cMin - 1;
                    StageBounds periode = new StageBounds(vMin, cMin - 1);
                    pValidation.set(i, periode);
                }
            }
        }

    }

    public static List<StageBounds> parse(String pString, int pMax) throws ParseException {
        return parse(pString, pMax, true);

    }

    /**
     * Each ';'-separated piece goes to the StageBounds(String, int) constructor with pMax, and an
     * exception there stops the whole parse. Sorting uses the natural order of StageBounds.
     */
    public static List<StageBounds> parse(String pString, int pMax, boolean pSort) throws ParseException {
        List<StageBounds> list = new ArrayList<StageBounds>();

        for(String s : pString.split(";")) {
            list.add(new StageBounds(s, pMax));
        }

        if(pSort) {
            Collections.sort(list);
        }

        return list;
    }

    /**
     * Every stage is followed by ';', so the text ends with a separator; String.split drops that
     * trailing empty piece, so parse gets no extra element from it.
     */
    public static String format(List<StageBounds> pStageBounds)
    {
        StringBuilder sb = new StringBuilder();
        for(StageBounds bounds : pStageBounds)
        {
            sb.append(bounds.getDebut());
            sb.append("-");
            sb.append(bounds.getFin());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or empty list, otherwise the smallest start, found by a full scan
     * that assumes no order.
     */
    public static Integer beginningOf(List<StageBounds> pStages)
    {
        if(pStages == null || pStages.isEmpty())
            return null;
        int beginning = pStages.get(0).getDebut();
        for(int i = 1; i < pStages.size(); i++)
        {
            int debut;
            if((debut = pStages.get(i).getDebut()) < beginning)
                beginning = debut;
        }

        return Integer.valueOf(beginning);
    }

    /**
     * Same scan as beginningOf, for the largest end.
     */
    public static Integer endOf(ObservableList<StageBounds> pStages)
    {
        if(pStages == null || pStages.isEmpty())
            return null;
        int end = pStages.get(0).getFin();
        for(int i = 1; i < pStages.size(); i++)
        {
            int fin;
            if((fin = pStages.get(i).getFin()) > end)
            {
                end = fin;
            }
        }

        return Integer.valueOf(end);
    }

    /**
     * Sorts first, so overlaps are found wherever the stages sat; touching but separate stages
     * such as [1-3] and [4-6] are not joined because 4 is not at most 3.
     */
    public static void merge(List<StageBounds> pStageBounds)
    {
        Collections.sort(pStageBounds);
        for(int i = pStageBounds.size() - 2; i >= 0; i--)
        {
            StageBounds periode = pStageBounds.get(i);
            StageBounds periodeSuivante = pStageBounds.get(i + 1);
            if(periodeSuivante.getDebut() <= periode.getFin())
            {
                pStageBounds.remove(i + 1);
                pStageBounds.set(i, new StageBounds(periode.getDebut(), Math.max(periode.getFin(), periodeSuivante.getFin())));
            }
        }

    }
}
