package de.velvelor.print;

import de.velvelor.base.compare.AbstractGenericPropertyComparator;
import de.velvelor.base.util.XCollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.print.Printer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists the platform printers that can print on at least one paper, sorted by name, and picks a
 * default among them.
 */
public class PrinterProvider {

	private static final Log LOG = LogFactory.getLog(PrinterProvider.class);

	/**
	 * Filled on the first call to getPrinters and then reused; stays null when the platform
	 * reports no printer, so that lookup is repeated next time.
	 */
	private List<Printer> printers;

	/**
	 * Get the default printer if it is contained in the known printers,
	 * otherwise the first known printer.
	 * 
	 * @return the printer or <code>null</code> if no printers are known
	 */
	public Printer getDefaultPrinter() {

		if (XCollectionUtils.isEmpty(printers)) {
			return null;
		}

		Printer defaultPrinter = Printer.getDefaultPrinter();

		// The platform default may have been filtered out for having no papers, so it is only
		// returned when it is in the list.
		if (defaultPrinter != null) {
			// ensure defaultPrinter is contained in printers list
			return printers.contains(defaultPrinter) ? defaultPrinter : printers.get(0);
		}

		return printers.get(0);
	}

	/**
	 * Get all connected printers which support at least one paper
	 * 
	 * @return a list of printers ordered by printer.name
	 */
	public List<Printer> getPrinters() {

		if (printers == null) {
			Set<Printer> printerSet = Printer.getAllPrinters();

			if (XCollectionUtils.isNotEmpty(printerSet)) {
				// A printer without any supported paper is dropped, so this list can be empty even
				// when printers exist.
				printers = printerSet.stream().filter(p -> accept(p)).collect(Collectors.toList());

				Collections.sort(printers, new AbstractGenericPropertyComparator<Printer, String>(true) {
					@Override
					protected String getPropertyValue(Printer bean) {
						return bean.getName();
					}
				});
			}

			LOG.debug("found printers: " + printers);
		}

		return printers;
	}

	private boolean accept(Printer p) {

		boolean valid = XCollectionUtils.isNotEmpty(p.getPrinterAttributes().getSupportedPapers());

		if (!valid) {
			LOG.info("Printer '" + p + "' has no supported papers. Printer is ignored");
		}

		return valid;
	}
}
