/*
 * Checks the subject settings list. One test adds a custom subject through the create screen,
 * renames it, and deletes it in edit mode, following each change both in the same list and in the
 * Screen's subjects. The other checks that a built-in subject's row hides its edit icon and starts
 * nothing when clicked.
 */
package com.selreto.student

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.mvp.ui.activity.CreateSubjectActivity
import com.selreto.student.mvp.ui.activity.SettingSubjectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J19: custom subjects are added, renamed and deleted from the subject settings. */
@RunWith(RobolectricTestRunner::class)
class SubjectTest {
    private val s = Screen()


    @Test
    fun customSubjectIsAddedRenamedAndDeleted() {
        s.login()
        val settings = open<SettingSubjectActivity>()
        val list = settings.findViewById<RecyclerView>(R.id.subjectRecycler)
        // The add entry is itself a list row, found by its label and clicked like a subject.
        await { list.row("新增") }.findViewById<View>(R.id.subjectItemLayout).performClick()
        val create = open<CreateSubjectActivity>(shadowOf(settings).nextStartedActivity)
        create.findViewById<EditText>(R.id.etName).setText("书法")
        create.findViewById<View>(R.id.btnConfirm).performClick()
        // A name without an icon is refused with the toast saying the icon can't be empty, so the
        // confirm below succeeds only after an icon is tapped.
        assertEquals("科目图标不能为空", ShadowToast.getTextOfLatestToast())
        tap(create.findViewById(R.id.iconRecycler), 2)
        create.findViewById<View>(R.id.btnConfirm).performClick()
        // Clicking the new row is what starts the edit screen read from the next started intent
        // below.
        await { list.row("书法") }.findViewById<View>(R.id.subjectItemLayout).performClick()
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        // Tapping position 2 of the icon list is stored as icon-custom-2.
        assertEquals("icon-custom-2", s.subjects().first { it.subjectName == "书法" }.subjectIcon)

        val edit = open<CreateSubjectActivity>(shadowOf(settings).nextStartedActivity)
        // The edit screen must start with the current name filled in.
        edit.findViewById<EditText>(R.id.etName).apply { assertEquals("书法", text.toString()) }.setText("硬笔书法")
        edit.findViewById<View>(R.id.btnConfirm).performClick()
        await { list.row("硬笔书法") }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())

        settings.findViewById<View>(R.id.btnEditSubject).performClick()
        await { list.row("硬笔书法") }.findViewById<View>(R.id.subjectItemLayout).performClick()
        settings.press("确定")
        // The deletion is awaited in the data first, so the list check runs after it is done.
        await { s.subjects().takeIf { l -> l.none { it.subjectName == "硬笔书法" } } }
        assertNull(list.row("硬笔书法"))
    }

    @Test
    fun builtInSubjectsCanNotBeEdited() {
        s.login()
        val settings = open<SettingSubjectActivity>()
        val math = await { settings.findViewById<RecyclerView>(R.id.subjectRecycler).row("数学") }
        // Built-in rows keep their edit icon INVISIBLE, and clicking them starts no activity.
        assertEquals(View.INVISIBLE, math.findViewById<View>(R.id.btnEditIcon).visibility)
        math.findViewById<View>(R.id.subjectItemLayout).performClick()
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
