package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.impl.TaskPropertyResolver;
import de.velvelor.task.service.impl.query.model.Expression;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.task.service.impl.query.parser.TaskExpressionParser;

import java.text.DateFormat;

/**
 * The callback class which uses a query string to parse
 * the query and to evaluate tasks.
 */
public class AcceptTaskMatchingQueryCallback implements IAcceptItemCallback<LocalTask>{
	private final Expression<LocalTask> expression;
	private final TaskPropertyResolver propertyResolver;
	
	/**
	 * Initializes a new instance of the {@link AcceptTaskMatchingQueryCallback} class.
	 * 
	 * @param query The query to be used.
	 * @param propertyResolver The property resolver which is used for evaluating query properties.
	 * @param dateFormat The date format used when parsing the query.
	 */
	public AcceptTaskMatchingQueryCallback(String query, TaskPropertyResolver propertyResolver, DateFormat dateFormat) {
		assert propertyResolver != null;
		assert dateFormat != null;
				
		this.propertyResolver = propertyResolver;		
		// A query without content leaves the expression null, and accepts then rejects every task.
		if (XStringUtils.isNotEmpty(query)) {
			try {
				this.expression = new TaskExpressionParser(dateFormat).parse(query);
			}
			catch (ParseException e) {
				// Parse errors surface at construction as unchecked exceptions, so a malformed
				// query never yields a callback.
				throw new IllegalArgumentException("Unable to parse query.", e);
			}
		}
		else {
			this.expression = null;
		}		
	}

	@Override
	public boolean accepts(LocalTask item) {
		// Cleared before each item so values cached while evaluating the previous task are not
		// reused for this one.
		this.propertyResolver.clearCache();
		
		return (this.expression != null) ? this.expression.evaluate(item, this.propertyResolver) : false;
	}
}
