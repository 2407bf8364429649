<%@ include file="/init.jsp" %>

<form action="<portlet:actionURL name="surveyManagementAction" />" class="survey" method="post">
	<fieldset ${isView ? 'disabled' : ''}>
		<input name="${ns}authToken" type="hidden" value="${authToken}" />
		<input name="${ns}surveyId" type="hidden" value="${surveyId}" />
		<select name="${ns}step">
			<c:forEach items="${steps}" var="step"><option ${step == survey.step ? 'selected' : ''}>${step}</option></c:forEach>
		</select>
		<select name="${ns}type">
			<c:forEach items="${types}" var="type"><option ${type == survey.type ? 'selected' : ''}>${type}</option></c:forEach>
		</select>
		<c:forEach items="${LanguageUtil.getAvailableLocales()}" var="availableLocale">
			<label>${availableLocale} <input name="${ns}question_${availableLocale}" value="${survey.getQuestion(availableLocale)}" /></label>
		</c:forEach>
		<div id="${ns}choices">
			<c:forEach items="${choices}" var="choice" varStatus="status">
				<p>
					<input name="${ns}surveyChoiceId_${status.index}" type="hidden" value="${choice.surveyChoiceId}" />
					<input name="${ns}choice_${status.index}" value="${choice.choice}" />
					<input name="${ns}choiceEn_${status.index}" value="${choice.choiceEn}" />
				</p>
			</c:forEach>
		</div>
		<input id="${ns}choiceIndexes" name="${ns}choiceIndexes" type="hidden" value="<c:forEach begin="0" end="${choiceSize - 1}" var="index">${index},</c:forEach>" />
		<button onclick="var choices = document.getElementById('${ns}choices'), row = choices.lastElementChild.cloneNode(true), index = choices.children.length; row.querySelectorAll('input').forEach(input => { input.name = input.name.replace(/_\d+$/, '_' + index); input.value = input.type == 'hidden' ? 0 : ''; }); choices.append(row); document.getElementById('${ns}choiceIndexes').value += index + ',';" type="button"><liferay-ui:message key="add-choice" /></button>
		<button type="submit"><liferay-ui:message key="save" /></button>
	</fieldset>
</form>
