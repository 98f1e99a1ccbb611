/*
 * Carries a list of subject rows as one object; the list reference is reassignable.
 */
package com.selreto.student.mvp.module

data class TopicListSplitSubjectBeanEventBus(var items: List<TopicListSplitSubjectBean>)
