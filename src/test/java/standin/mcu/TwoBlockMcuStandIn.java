package standin.mcu;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The MCU stand-in answering a list of two or more participants in two response blocks: the first
 * participant in the first block, the rest and the lecturer's ID in the second.
 */
public class TwoBlockMcuStandIn extends McuStandIn {

	@Override
	protected List<String> handle(XmlApiLink link, String name, Element req) throws Fault {
		List<String> blocks = super.handle(link, name, req);
		if (!"Get_Participant_List_Request".equals(name)) {
			return blocks;
		}
		String list = blocks.get(0);
		int head = list.indexOf("<Part>");
		int cut = list.indexOf("</Part>") + "</Part>".length();
		if (cut > list.lastIndexOf("<Part>")) {
			return blocks;
		}
		String first = list.substring(0, cut).replaceFirst("<LecturerID>\\w+</LecturerID>", "<LecturerID>" + NO_ID + "</LecturerID>");
		return Arrays.asList(first + "<IsLastResponseBlock>false</IsLastResponseBlock>", list.substring(0, head) + list.substring(cut));
	}
}
