/*
 * Static holders shared across the process without synchronization; the lists start empty in each
 * new process and keep whatever callers add until it ends.
 */
package com.valtaren.valtaren;

import com.valtaren.valtaren.model.Emr;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.Province;

import java.util.ArrayList;
import java.util.List;

public class TempData {
    public static List<Province> provinces = new ArrayList<>();
    public static List<Emr> emrs = new ArrayList<>();
    public static List<Hospital> hospitals = new ArrayList<>();
    public static String doctorName;
}
