/*
 * Static checks that each take one configuration node as obj and return a Boolean boxed as Object.
 * Most read the node's DcmDspDataUsePort string, then look up the node's name in the merged
 * access-rights map that DcmCache.REF_DCM_DSP_DATA builds from context.getDCtxt(). The rights in
 * that map come from every DcmDspDid whose signals reference the data. The two uniqueness checks
 * instead read per-short-name occurrence counts from the UNQ_ caches. The numbered checks start
 * from false and the uniqueness checks from true, and each flips its result only when all its
 * conditions hold.
 */
package eb.tresos.dcmxpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.AbstractXPathFunctions;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;
import dreisoft.tresos.lib2.api.log.APIInvalidOperationException;

import java.util.HashSet;

/**
 * This class implements all XPath functions used by the guidelines.
 * 
 */
public class XPathFunctions extends AbstractXPathFunctions {
	/*
	 * Implementation note: Be aware that the functions need to be public,
	 * static and need to exactly match the signature required by the frame work
	 * (methods will be detected by reflection).
	 */

	public static Object DcmDspDataVerify1(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		// The port value is read only after DcmDspDataUsePort is confirmed to exist, so getString
		// is never called on an absent parameter.
		if (!node.isExisting("DcmDspDataReadFnc") && node.isExisting("DcmDspDataUsePort")) {
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				// The key must match how the cache was built, which is getName of the referenced
				// DcmDspData. Rights are merged across all DIDs referencing this data. For
				// example, DID A with read access and DID B with write access, both referencing
				// data X, give X the set {DcmDspDidRead, DcmDspDidWrite}, so this check passes.
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				// Null means no valid DID signal references this data. Data referenced only by
				// DIDs without DcmDspDidAccess gets an empty set instead, so it fails the contains
				// tests rather than the null test.
				if(infoRefSet != null && 
						(infoRefSet.contains("DcmDspDidControl")
								|| infoRefSet.contains("DcmDspDidRead"))){
					result = true;
				}
			}
		}
		return result;
	}

	public static Object DcmDspDataVerify2(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		// The && chain runs left to right, so getBool on DcmDspDataConditionCheckReadFncUsed runs
		// only after that parameter is known to exist.
		if (!node.isExisting("DcmDspDataConditionCheckReadFnc")
				&& node.isExisting("DcmDspDataConditionCheckReadFncUsed")
				&& node.get("DcmDspDataConditionCheckReadFncUsed").var.getBool()
				&& node.isExisting("DcmDspDataUsePort")) {
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				if(infoRefSet != null && 
						(infoRefSet.contains("DcmDspDidControl")
								|| infoRefSet.contains("DcmDspDidRead"))){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify3(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		// This is true only for data whose referenced info is not marked fixed-length, that has no
		// read-length function, a sync or async port, and a read or control right.
		if (!node.isExisting("DcmDspDataReadDataLengthFnc")
				&& node.isExisting("DcmDspDataInfoRef")
				&& node.get("DcmDspDataInfoRef").ref.isValidRef()
				&& !node.get("DcmDspDataInfoRef").ref.getRef().get(
						"DcmDspDataFixedLength").var.getBool()
				&& node.isExisting("DcmDspDataUsePort")) {
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				if(infoRefSet != null && 
						(infoRefSet.contains("DcmDspDidControl")
								|| infoRefSet.contains("DcmDspDidRead"))){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify4(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataFreezeCurrentStateFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				// The cache adds a control sub-flag only when DcmDspDidControl exists and that
				// flag is true, so the sub-flag entry never appears without the control entry.
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidControl")
						&& infoRefSet.contains("DcmDspDidControl/DcmDspDidFreezeCurrentState")){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify5(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataResetToDefaultFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidControl")
						&& infoRefSet.contains("DcmDspDidControl/DcmDspDidResetToDefault")){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify6(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataReturnControlToEcuFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				// Any one of the four enabled control sub-functions triggers this check. A DID
				// with only ShortTermAdjustment true yields {DcmDspDidControl,
				// DcmDspDidControl/DcmDspDidShortTermAdjustment}, which matches here and in
				// DcmDspDataVerify7 but not in DcmDspDataVerify4 or DcmDspDataVerify5.
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidControl")
						&& (infoRefSet.contains("DcmDspDidControl/DcmDspDidReturnControlToEcu")
								|| infoRefSet.contains("DcmDspDidControl/DcmDspDidFreezeCurrentState")
								|| infoRefSet.contains("DcmDspDidControl/DcmDspDidResetToDefault")
								|| infoRefSet.contains("DcmDspDidControl/DcmDspDidShortTermAdjustment")
								)){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify7(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataShortTermAdjustmentFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidControl")
						&& infoRefSet.contains("DcmDspDidControl/DcmDspDidShortTermAdjustment")){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify8(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataWriteFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				// Only the write right matters here, with no control sub-flags involved.
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidWrite")){
					
					result = true;
				}
			}
		}
		
		return result;
	}

	public static Object DcmDspDataVerify9(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		// Unlike the other checks, this one ignores the port and the access rights. It returns
		// true when a scaling-info function is configured but the referenced info has no
		// DcmDspDataScalingInfoSize.
		if (node.isExisting("DcmDspDataGetScalingInfoFnc")
				&& node.isExisting("DcmDspDataInfoRef")
				&& node.get("DcmDspDataInfoRef").ref.isValidRef()
				&& !node.get("DcmDspDataInfoRef").ref.getRef().isExisting(
						"DcmDspDataScalingInfoSize")) {
			result = true;
		}
		
		return result;
	}

	public static Object DcmDspDataVerify10(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		// This is the counterpart of DcmDspDataVerify9: the size is present and the port is sync
		// or async, but no scaling-info function is configured. Access rights are not consulted.
		if (node.isExisting("DcmDspDataInfoRef")
				&& node.get("DcmDspDataInfoRef").ref.isValidRef()
				&& node.get("DcmDspDataInfoRef").ref.getRef().isExisting(
						"DcmDspDataScalingInfoSize")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if((fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC"))
					&& !node.isExisting("DcmDspDataGetScalingInfoFnc")){
				result = true;
			}
		}
			
		return result;
	}

	public static Object DcmDspDataVerify11(CurrentContext context, Object obj)
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if (!node.isExisting("DcmDspDataGetScalingInfoFnc")
				&& node.isExisting("DcmDspDataUsePort")){
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			if(fnc.equals("USE_DATA_SYNCH_FNC") || fnc.equals("USE_DATA_ASYNCH_FNC")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				// The cache adds DcmDspDidReadScalingData when that container merely exists under
				// DcmDspDidAccess, without reading any boolean value.
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidReadScalingData")){
					
					result = true;
				}
			}
		}
			
		return result;
	}

	public static Object DcmDspDataVerify12(CurrentContext context, Object obj) 
			throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = false;

		if(node.isExisting("DcmDspDataInfoRef") 
				&& node.get("DcmDspDataInfoRef").ref.isValidRef()
				&& !node.get("DcmDspDataInfoRef").ref.getRef().isExisting("DcmDspDataScalingInfoSize")
				&& node.isExisting("DcmDspDataUsePort")){
			
			String fnc = node.get("DcmDspDataUsePort").var.getString();
			// Only the client-server port values match here, and the referenced info must lack
			// DcmDspDataScalingInfoSize. A DID with read-scaling access then makes this check
			// true.
			if(fnc.equals("USE_DATA_SYNCH_CLIENT_SERVER") || fnc.equals("USE_DATA_ASYNCH_CLIENT_SERVER")){
				
				HashSet<String> infoRefSet = DcmCache.REF_DCM_DSP_DATA.get(context.getDCtxt())
						.get(node.getName());
				if(infoRefSet != null && infoRefSet.contains("DcmDspDidReadScalingData")){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public static Object DcmDspDataVerifyUniqueness(CurrentContext context, Object obj) 
		throws APIInvalidOperationException {
		DCtxt node = toDCtxt(obj);
		boolean result = true;

		// Counts are keyed by short name over all DcmDspData entries, and the node itself
		// contributes one. So more than 1 means another entry shares its name. A null count, for a
		// node not found under the first DcmConfigSet's DcmDsp, leaves the result true.
		Integer occ = DcmCache.UNQ_DCM_DSP_DATA.get(context.getDCtxt())
				.get(node.getShortName());
		if(occ != null && occ > 1){
			result = false;
		}
		
		return result;
	}
	
	public static Object DcmDspPidDataVerifyUniqueness(CurrentContext context, Object obj) 
			throws APIInvalidOperationException {
			DCtxt node = toDCtxt(obj);
			boolean result = true;

			// Pid identifier are not unique
			Integer occ = DcmCache.UNQ_DCM_DSP_PID_DATA.get(context.getDCtxt())
					.get(node.getShortName());
			// The count covers the DcmDspPidData entries of every DcmDspPid, and the node's own
			// entry makes 1. So more than 1 means the same short name is used at least twice among
			// all PIDs.
			if(occ != null && occ > 1){
				result = false;
			}
			
			// Pid identifier are not unique compared to Did identifier
			occ = DcmCache.UNQ_DCM_DSP_DATA.get(context.getDCtxt())
					.get(node.getShortName());
			// Any count at all fails here, even 1, because this map counts only DcmDspData entries
			// and never the PID data node itself. For example, a PID data "Speed" alongside one
			// DcmDspData "Speed" gives a count of 1 and a result of false.
			if(occ != null){
				result = false;
			}
			
			return result;
		}
}
