/*
 * Builds task-specific query expressions on top of the shared expression parser. The constructor
 * wires in a task property registry and the caller's date format. Free-text search terms become an
 * OR of two CONTAINS tests, one on the name property and one on the note property.
 */
package de.velvelor.task.service.impl.query.parser;

import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.impl.TaskPropertyRegistry;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.Expression;
import de.velvelor.task.service.impl.query.model.Or;
import de.velvelor.task.service.impl.query.model.StringValueExpression;

import java.text.DateFormat;

/**
 * Parse expressions for task's.
 * 
 */
public class TaskExpressionParser extends AbstractExpressionParser<LocalTask> {

  public TaskExpressionParser(DateFormat dateFormat) {
    super(new TaskPropertyRegistry(), dateFormat);
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.velvelor.task.service.impl.query.parser.AbstractExpressionParser#createTextSearchExpression(java.lang.String, boolean)
   */
  @Override
  protected Expression<LocalTask> createTextSearchExpression(String text, boolean ignoreCase) {
    // A task matches when either its name or its note contains the text, and ignoreCase is passed
    // unchanged to both tests.
    Or<LocalTask> or = new Or<>();
    or.addExpression(new StringValueExpression<>("name", CompareOpEnum.CONTAINS, text, ignoreCase));
    or.addExpression(new StringValueExpression<>("note", CompareOpEnum.CONTAINS, text, ignoreCase));
    return or;
  }

}
