/*
 * Tests the Dcm check functions and the cached rights and uniqueness tables against the fixed
 * configuration in dcm.xml. One context on the DcmDsp container of Set0 is loaded before any test
 * and shared by all of them. check turns a short entry name into a path below that context and
 * calls the named static function by reflection, with the same two arguments for every function.
 * rights reads the cached map from a data name to its set of rights.
 */
package eb.tresos.dcmxpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls the check functions as the host does, on the entries of src/test/resources/dcm.xml.
 */
class XPathFunctionsTest {
	private static DCtxt dsp;

	@BeforeAll
	static void load() throws Exception {
		// A path step that matches no child gives a context on no node instead of null, so a wrong
		// path shows up later as failed checks, not here.
		dsp = DCtxt.load("src/test/resources/dcm.xml").get("Dcm/DcmConfigSet/Set0/DcmDsp");
	}

	// calls the named function on a DcmDspData entry, or on a PID data entry for "Pid0/..."
	private static boolean check(String function, String entry) throws Exception {
		// "DataA" becomes "DcmDspData/DataA", while "Pid0/PidY" becomes
		// "DcmDspPid/Pid0/DcmDspPidData/PidY". replace rewrites every slash, so a PID entry must
		// be given as exactly "pid/data".
		DCtxt node = dsp.get(entry.startsWith("Pid") ? "DcmDspPid/" + entry.replace("/", "/DcmDspPidData/")
				: "DcmDspData/" + entry);
		// getMethod needs the exact (CurrentContext, Object) signature, and the null target needs
		// a static method. A failure inside the function arrives wrapped in
		// InvocationTargetException.
		return (Boolean) XPathFunctions.class.getMethod(function, CurrentContext.class, Object.class)
				.invoke(null, new CurrentContext(node), node);
	}

	private static Set<String> rights(String data) {
		// Gives null when the data name has no entry at all, as DataE shows.
		return DcmCache.REF_DCM_DSP_DATA.get(dsp).get(data);
	}

	@Test
	void verify1ReadFunctionMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify1", "DataA"));
		assertFalse(check("DcmDspDataVerify1", "DataB"));
		assertFalse(check("DcmDspDataVerify1", "DataD"));
	}

	@Test
	void verify2ConditionCheckFunctionMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify2", "DataA"));
		assertFalse(check("DcmDspDataVerify2", "DataB"));
	}

	@Test
	void verify3ReadDataLengthFunctionMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify3", "DataA"));
		assertFalse(check("DcmDspDataVerify3", "DataB"));
	}

	@Test
	void verify4To7ControlFunctionsMissing() throws Exception {
		// The same two entries must give opposite results for each of Verify4 through Verify7.
		for (int i = 4; i <= 7; i++) {
			assertTrue(check("DcmDspDataVerify" + i, "DataB"));
			assertFalse(check("DcmDspDataVerify" + i, "DataA"));
		}
	}

	@Test
	void verify8WriteFunctionMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify8", "DataA"));
		assertFalse(check("DcmDspDataVerify8", "DataB"));
	}

	@Test
	void verify9ScalingInfoSizeMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify9", "DataC"));
		assertFalse(check("DcmDspDataVerify9", "DataA"));
	}

	@Test
	void verify10ScalingFunctionMissingForSize() throws Exception {
		assertTrue(check("DcmDspDataVerify10", "DataD"));
		assertFalse(check("DcmDspDataVerify10", "DataB"));
	}

	@Test
	void verify11ScalingFunctionMissingForDid() throws Exception {
		assertTrue(check("DcmDspDataVerify11", "DataA"));
		assertFalse(check("DcmDspDataVerify11", "DataC"));
	}

	@Test
	void verify12ClientServerScalingSizeMissing() throws Exception {
		assertTrue(check("DcmDspDataVerify12", "DataC"));
		assertFalse(check("DcmDspDataVerify12", "DataA"));
	}

	@Test
	void dataUniqueness() throws Exception {
		assertTrue(check("DcmDspDataVerifyUniqueness", "DataA"));
		assertFalse(check("DcmDspDataVerifyUniqueness", "DataD"));
	}

	@Test
	void pidDataUniquenessAcrossPidsAndData() throws Exception {
		assertTrue(check("DcmDspPidDataVerifyUniqueness", "Pid0/PidY"));
		assertFalse(check("DcmDspPidDataVerifyUniqueness", "Pid1/PidX"));
		// a PID data name that is also a DcmDspData name
		assertFalse(check("DcmDspPidDataVerifyUniqueness", "Pid0/DataA"));
	}

	@Test
	void rightsOfSeveralDidsAreMerged() {
		assertEquals(Set.of("DcmDspDidRead", "DcmDspDidWrite", "DcmDspDidReadScalingData"), rights("DataA"));
	}

	@Test
	void didWithoutOrWithBrokenInfoRef() {
		// no info reference: no entry; an unresolved one: an entry without rights
		assertNull(rights("DataE"));
		// Set.equals compares contents, so an empty HashSet matches any empty set the cache
		// returns.
		assertEquals(new HashSet<String>(), rights("DataF"));
	}

	@Test
	void controlSubRightCountsOnlyWhenTrue() {
		assertEquals(Set.of("DcmDspDidControl", "DcmDspDidControl/DcmDspDidFreezeCurrentState",
				"DcmDspDidControl/DcmDspDidResetToDefault", "DcmDspDidControl/DcmDspDidShortTermAdjustment"),
				rights("DataB"));
	}

	@Test
	void onlyFirstConfigSetIsRead() {
		// DataOnlyInSet1 exists only under Set1, so the lookup must find no entry.
		assertNull(DcmCache.UNQ_DCM_DSP_DATA.get(dsp).get("DataOnlyInSet1"));
		assertEquals(2, DcmCache.UNQ_DCM_DSP_DATA.get(dsp).get("DataD"));
	}
}
