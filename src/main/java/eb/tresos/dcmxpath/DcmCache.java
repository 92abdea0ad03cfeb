package eb.tresos.dcmxpath;

import dreisoft.tresos.datamodel2.api.model.Cache;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This class implements all caches used by the Dcm XPath functions.
 * 
 */
public class DcmCache {
	/**
	 * Cache for DcmDspData configurations with the access rights of its
	 * referencing DcmDspDid. If a DcmDspData is referenced by more than one
	 * DcmDspDid, the access rights are merged in a single entry. So all
	 * DcmDspDid objects referencing the same DcmDspData are considered to be
	 * the same regarding to its access rights.
	 */
	public static final Cache<HashMap<String, HashSet<String>>> REF_DCM_DSP_DATA = new Cache<HashMap<String, HashSet<String>>>(
			DcmCache::buildRefDcmDspData);

	/**
	 * Maps each DcmDspData name to the union of access rights of every DcmDspDid whose signals
	 * reference it. For example, if DID A grants read, DID B grants write and both reference data
	 * X, then X maps to {DcmDspDidRead, DcmDspDidWrite}.
	 */
	private static HashMap<String, HashSet<String>> buildRefDcmDspData(
			DCtxt ctxt) {

		// Only the first child of DcmConfigSet is read.
		DCtxt node = ctxt
				.xpath
				.get("as:modconf(\"Dcm\")[1]/DcmConfigSet/*[1]/DcmDsp/DcmDspDid");

		HashMap<String, HashSet<String>> refDcmDspData = new HashMap<String, HashSet<String>>();

		// get all DcmDspDid entries
		List<DCtxt> dcmDspDidList = node.any.getEntries();
		for (DCtxt listItr : dcmDspDidList) {

			// A DID without an info reference is skipped entirely, so its signals never create map
			// entries.
			if (!listItr.isExisting("DcmDspDidInfoRef")) {
				continue;
			}

			HashSet<String> infoRefSet = null;
			DCtxt infoRef = listItr.get("DcmDspDidInfoRef");
			// If the reference does not resolve or there is no access container, infoRefSet stays
			// null. The signals below then still get map entries, but no rights are added to them.
			if (infoRef.ref.isValidRef()) {
				// get referenced DcmDspDIDInfo
				infoRef = infoRef.ref.getRef();

				if (infoRef.isExisting("DcmDspDidAccess")) {
					infoRef = infoRef.get("DcmDspDidAccess");

					infoRefSet = new HashSet<String>();

					if (infoRef.isExisting("DcmDspDidRead")) {
						infoRefSet.add("DcmDspDidRead");
					}

					if (infoRef.isExisting("DcmDspDidWrite")) {
						infoRefSet.add("DcmDspDidWrite");
					}

					if (infoRef.isExisting("DcmDspDidControl")) {
						infoRefSet.add("DcmDspDidControl");

						// Control sub-rights are recorded only when the control container exists
						// and the flag is true, so a sub-right never appears in the set without
						// "DcmDspDidControl".
						if (infoRef
								.isExisting("DcmDspDidControl/DcmDspDidFreezeCurrentState")) {
							if (infoRef
									.get("DcmDspDidControl/DcmDspDidFreezeCurrentState").var
									.getBool()) {
								infoRefSet
										.add("DcmDspDidControl/DcmDspDidFreezeCurrentState");
							}
						}

						if (infoRef
								.isExisting("DcmDspDidControl/DcmDspDidResetToDefault")) {
							if (infoRef
									.get("DcmDspDidControl/DcmDspDidResetToDefault").var
									.getBool()) {
								infoRefSet
										.add("DcmDspDidControl/DcmDspDidResetToDefault");
							}
						}

						if (infoRef
								.isExisting("DcmDspDidControl/DcmDspDidReturnControlToEcu")) {
							if (infoRef
									.get("DcmDspDidControl/DcmDspDidReturnControlToEcu").var
									.getBool()) {
								infoRefSet
										.add("DcmDspDidControl/DcmDspDidReturnControlToEcu");
							}
						}

						if (infoRef
								.isExisting("DcmDspDidControl/DcmDspDidShortTermAdjustment")) {
							if (infoRef
									.get("DcmDspDidControl/DcmDspDidShortTermAdjustment").var
									.getBool()) {
								infoRefSet
										.add("DcmDspDidControl/DcmDspDidShortTermAdjustment");
							}
						}
					}

					if (infoRef.isExisting("DcmDspDidReadScalingData")) {
						infoRefSet.add("DcmDspDidReadScalingData");
					}
				}
			}

			// A DID that has access rights but no signals adds nothing to the map.
			if (!listItr.isExisting("DcmDspDidSignal")) {
				continue;
			}

			DCtxt dcmDspDidSignalTable = listItr.get("DcmDspDidSignal");

			// perform lookup for each DcmDspDidSignal
			List<DCtxt> dcmDspDidSignalList = dcmDspDidSignalTable.any.getEntries();
			for (DCtxt sigListItr : dcmDspDidSignalList) {

				if (!sigListItr.isExisting("DcmDspDidDataRef")) {
					continue;
				}

				DCtxt dataRef = sigListItr.get("DcmDspDidDataRef");
				if (!dataRef.ref.isValidRef()) {
					continue;
				}

				// get name of referenced DcmDspData
				String dspDataName = dataRef.ref.getRef().getName();

				// update the access rights of the DcmDspData which is
				// referenced by the DcmDspDid
				HashSet<String> oldInfoRefSet = refDcmDspData.get(dspDataName);
				// Referenced data always gets an entry, even an empty one. A null lookup therefore
				// means no DID signal validly references that data.
				if (oldInfoRefSet == null) {
					oldInfoRefSet = new HashSet<String>();
					refDcmDspData.put(dspDataName, oldInfoRefSet);
				}

				if (infoRefSet != null) {
					oldInfoRefSet.addAll(infoRefSet);
				}
			}
		}

		return refDcmDspData;
	}

	/**
	 * Cache for DcmDspData configurations with its occurrence in the DcmDsp
	 * configuration.
	 */
	public static final Cache<HashMap<String, Integer>> UNQ_DCM_DSP_DATA = new Cache<HashMap<String, Integer>>(
			DcmCache::buildUniqueDcmDspData);

	private static HashMap<String, Integer> buildUniqueDcmDspData(DCtxt ctxt) {

		DCtxt node = ctxt
				.xpath
				.get("as:modconf(\"Dcm\")[1]/DcmConfigSet/*[1]/DcmDsp/DcmDspData");

		HashMap<String, Integer> unqDcmDspData = new HashMap<String, Integer>();

		List<DCtxt> dcmDspDataList = node.any.getEntries();
		for (DCtxt listItr : dcmDspDataList) {

			// Counts entries per short name, so two DcmDspData entries named X store 2 under X.
			String name = listItr.getShortName();

			Integer occ = unqDcmDspData.get(name);
			if (occ == null) {
				// Starting at zero makes the first occurrence store 1, so any value above 1 marks
				// a duplicate.
				occ = 0;
			}
			
			occ++;

			unqDcmDspData.put(name, occ);
		}

		return unqDcmDspData;
	}
	
	/**
	 * Cache for DcmDspPidData configurations with its occurrence in the
	 * DcmDspPid configurations.
	 */
	public static final Cache<HashMap<String, Integer>> UNQ_DCM_DSP_PID_DATA = new Cache<HashMap<String, Integer>>(
			DcmCache::buildUniqueDcmDspPidData);

	private static HashMap<String, Integer> buildUniqueDcmDspPidData(DCtxt ctxt) {

		DCtxt node = ctxt
				.xpath
				.get("as:modconf(\"Dcm\")[1]/DcmConfigSet/*[1]/DcmDsp/DcmDspPid");

		HashMap<String, Integer> unqDcmDspPidData = new HashMap<String, Integer>();

		// iterate over all DcmDspPid elements
		List<DCtxt> dcmDspPidList = node.any.getEntries();
		// Counts are summed over all PIDs, so the same data name in two different PIDs also stores
		// 2.
		for (DCtxt pidListItr : dcmDspPidList) {

			if (!pidListItr.isExisting("DcmDspPidData")) {
				continue;
			}
			
			// iterate over all DcmDspPidData elements
			List<DCtxt> dcmDspPidDataList = pidListItr.get("DcmDspPidData").any.getEntries();
			for (DCtxt pidDataListItr: dcmDspPidDataList){
				String name = pidDataListItr.getShortName();

				Integer occ = unqDcmDspPidData.get(name);
				if (occ == null) {
					occ = 0;
				}
				
				occ++;

				unqDcmDspPidData.put(name, occ);
			}
		}

		return unqDcmDspPidData;
	}
}
