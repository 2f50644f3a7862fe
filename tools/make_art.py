#!/usr/bin/env python3
"""Writes the game's placeholder art: one PNG page and one libGDX .atlas per pack under
src/main/assets/gfx/packs, each region one solid shape in its own colour; buttons carry a word,
their pressed state a darker colour. Needs Debian's python3-pil and fonts-dejavu-core.
Run from the project root: /usr/bin/python3 tools/make_art.py"""
from PIL import Image, ImageDraw, ImageFont

OUT = 'src/main/assets/gfx/packs/'
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'

BKG, WHITE, DARK = (29, 43, 83), (255, 255, 255), (40, 40, 48)
YELLOW, ORANGE, GREEN, BLUE, RED, GREY = (250, 204, 21), (245, 130, 32), (46, 139, 87), (52, 101, 196), (200, 50, 50), (130, 130, 140)


def darker(colour):
    return tuple(int(c * 0.6) for c in colour)


def button(name, word, colour=GREEN, w=128, h=64):
    """A button's up (index 0) and pressed (index 1) states."""
    return [(name, 0, w, h, 'rect', colour, word), (name, 1, w, h, 'rect', darker(colour), word)]


def plain(name, colour, shape='rect', w=64, h=64):
    return [(name, -1, w, h, shape, colour, None)]


LANG_WORDS = {
    'en': ('YES', 'NO', 'NEXT', 'CONTINUE', 'DONE', 'PLAY', 'SIGN OUT'),
    'pt': ('SIM', 'NÃO', 'PRÓXIMO', 'CONTINUAR', 'FEITO', 'JOGAR', 'SAIR'),
    'fr': ('OUI', 'NON', 'SUIVANT', 'CONTINUER', 'FINI', 'JOUER', 'QUITTER'),
    'es': ('SÍ', 'NO', 'SIGUIENTE', 'CONTINUAR', 'HECHO', 'JUGAR', 'SALIR'),
}

PACKS = {
    'splash': plain('splashanimeball', ORANGE, 'ellipse') + plain('splashanimeline', ORANGE, w=32, h=8),
    'common': plain('commonbkg', BKG, w=48, h=80) + plain('commonstarbig', YELLOW, 'ellipse')
        + plain('commontoastbkg', DARK) + plain('gamelogo', ORANGE, w=128, h=64)
        + button('commonbtnnext', '>', w=64) + button('commonbtnprev', '<', w=64)
        + plain('commonwhitebkg', WHITE, w=16, h=16) + button('dialogbtnok', 'OK')
        + plain('commontoastguy', ORANGE, 'ellipse', w=48, h=64),
    'mainmenu': [('mainmenubtnsound', 0, 92, 92, 'rect', GREY, 'SOUND OFF'),
                 ('mainmenubtnsound', 1, 92, 92, 'rect', GREEN, 'SOUND ON'),
                 ('mainmenubtnsound', 2, 92, 92, 'rect', darker(GREEN), 'SOUND')]
        + button('btnlogingpg', 'SIGN IN', BLUE),
    'selectboard': plain('seleboardbkg', BKG, w=48, h=80) + button('selboardbtnhome', 'HOME', w=64)
        + plain('selboardlockedtoast', GREY) + button('selboardnewtoast', None, BLUE, w=64)
        + button('selboardplayedtoast', None, GREEN, w=64) + plain('selboardonestar', YELLOW, 'ellipse', h=24)
        + plain('selboardtwostar', YELLOW, 'ellipse', h=24) + plain('selboardthreestar', YELLOW, 'ellipse', h=24)
        + button('selboardprevpagbtn', '<', w=64) + button('selboardnextpagbtn', '>', w=64)
        + plain('selboardguy', ORANGE, 'ellipse', w=48, h=64),
    'matchHud': plain('matchselectletter', ORANGE, 'ellipse') + plain('matchboardbkg', (60, 70, 110))
        + plain('bkgbottombannerwhiterect', WHITE, w=16, h=16) + button('matchbtnback', 'BACK', w=64)
        + plain('en_matchflag', (0, 36, 125), w=48, h=32) + plain('es_matchflag', (198, 11, 30), w=48, h=32)
        + plain('pt_matchflag', (0, 102, 0), w=48, h=32) + plain('fr_matchflag', (0, 85, 164), w=48, h=32)
        + plain('ge_matchflag', (221, 0, 0), w=48, h=32)
        + button('matchexitbtn', 'EXIT') + button('matchcontinuebtn', 'CONTINUE')
        + plain('matchstarshine', (255, 240, 150), 'ellipse') + plain('matchtouchfinger', (240, 200, 170), 'ellipse', w=48)
        + plain('matchtutorialscore', (90, 160, 220), w=128) + plain('matchtutorialwords', (90, 160, 220), w=128)
        + [('matchbkg', 0, 48, 80, 'rect', BKG, None)] + plain('matchscorepanelbkg', DARK, w=128)
        + plain('matchsmallstar', YELLOW, 'ellipse', w=24, h=24) + plain('matchanimfoundwordbkg', (90, 160, 220), w=128)
        + plain('matchendleftstar', YELLOW, 'ellipse') + plain('matchendcenterstar', YELLOW, 'ellipse')
        + plain('matchendrightstar', YELLOW, 'ellipse') + plain('matchbigstar', YELLOW, 'ellipse'),
    'matchLetters': [('letter', i, 64, 64, 'tile', (245, 240, 225), chr(65 + i)) for i in range(26)],
}
for lang, (yes, no, nxt, cont, done, play, logout) in LANG_WORDS.items():
    PACKS['common_' + lang] = (button('dialogbtnyes', yes) + button('dialogbtnno', no, RED)
        + button('commonnextbtn', nxt) + button('commoncontinuebtn', cont) + button('commondonebtn', done)
        + button('commonplaybtn', play) + button('btnlogoutgpg', logout, BLUE))


def draw_region(page, x, y, w, h, shape, colour, word):
    draw = ImageDraw.Draw(page)
    box = (x, y, x + w - 1, y + h - 1)
    if shape == 'ellipse':
        draw.ellipse(box, fill=colour + (255,))
    else:
        draw.rectangle(box, fill=colour + (255,))
    if word:
        ink = (40, 40, 48, 255) if shape == 'tile' else (255, 255, 255, 255)
        size = h * 2 // 3
        while True:
            font = ImageFont.truetype(FONT, size)
            left, top, right, bottom = draw.textbbox((0, 0), word, font=font)
            if right - left <= w - 8 or size <= 6:
                break
            size -= 1
        draw.text((x + (w - (right - left)) / 2 - left, y + (h - (bottom - top)) / 2 - top), word, font=font, fill=ink)


for pack, regions in PACKS.items():
    width, x, y, row_h, placed = 512, 0, 0, 0, []
    for region in regions:
        w, h = region[2], region[3]
        if x + w > width:
            x, y, row_h = 0, y + row_h + 2, 0
        placed.append((x, y) + region)
        x, row_h = x + w + 2, max(row_h, h)
    height = 1
    while height < y + row_h:
        height *= 2
    page = Image.new('RGBA', (width, height), (0, 0, 0, 0))
    lines = ['', pack + '.png', 'size: %d,%d' % (width, height), 'format: RGBA8888', 'filter: Linear,Linear', 'repeat: none']
    for x, y, name, index, w, h, shape, colour, word in placed:
        draw_region(page, x, y, w, h, shape, colour, word)
        lines += [name, '  rotate: false', '  xy: %d, %d' % (x, y), '  size: %d, %d' % (w, h),
                  '  orig: %d, %d' % (w, h), '  offset: 0, 0', '  index: %d' % index]
    page.save(OUT + pack + '.png')
    with open(OUT + pack + '.atlas', 'w') as atlas:
        atlas.write('\n'.join(lines) + '\n')
